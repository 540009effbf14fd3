/*
 * Runs before the game starts: it compares the version saved on the device with one fetched from
 * the hot-update server and, when the remote one sorts higher, downloads a zip and unpacks it into
 * a directory derived from the game URL. The constructor fixes every path from GameConfig. run()
 * then drives the check, the download, the extraction and the version save, in that order.
 * localVer and mLastRemoteVer carry the check's results into the download step. Progress and error
 * tips go to MainActivity.m_pContext, and the game engine is started on the UI thread whatever the
 * outcome.
 */
package com.ralvarel.dfh3;

import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class HotUpdate implements Runnable
{
    private boolean m_bIsForce = false;

    private String remoteUrl = "";
    private String remoteVerUrl = "";
    private String saveRootPath = "";
    private String gameRootPath = "";

    private String verFilePath = "";
    private String verAssetPath = "";
    // 版本
    private String mLastRemoteVer = null;
    private String localVer = null;
    private boolean isUnZipFail = false;
    ArrayList<String> mHotVerNameList = null;

    private static final String VER_FILE_NAME = "version.txt";

    public HotUpdate(String rootPth, boolean bForce)
    {
        remoteUrl = GameConfig.HotUpdateUrl;
        m_bIsForce = bForce;
        ResUtils.debug("HotUpdate:" + remoteUrl);
        remoteVerUrl = remoteUrl + VER_FILE_NAME;
        saveRootPath = rootPth;

        gameRootPath = androidPath(saveRootPath + "/" + getFileDirByUrl(GameConfig.GameUrl));
        verFilePath = androidPath(saveRootPath+"/"+VER_FILE_NAME);
        // Asset path of the bundled version file, used when no saved copy exists or the saved copy
        // is empty.
        verAssetPath = String.format("game/%s", VER_FILE_NAME);
        ResUtils.debug("saveRootPath:"+saveRootPath);
        ResUtils.debug("gameRootPath:"+gameRootPath);
    }

    boolean CheckVerUpdate()
    {
        localVer = GetLocalVer();
        mLastRemoteVer = GetRemoteVer();
        // Versions are compared as strings, character by character, so only equal-width numeric
        // stamps compare by value. A null or empty local version, or an empty remote one (what any
        // fetch failure yields), means no update.
        return localVer != null && !localVer.isEmpty() && !mLastRemoteVer.isEmpty() && mLastRemoteVer.compareTo(localVer) > 0;
    }

    // 获取远程文件版本信息
    String GetRemoteVer()
    {
        // Stays empty on a non-200 response or any exception, which CheckVerUpdate treats as no
        // update.
        String result = "";
        try
        {
            // 创建一个URL对象
            URL url = new URL(remoteVerUrl);
            // 打开连接
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // 设置请求方法
            connection.setRequestMethod("GET");
            // 检查响应代码
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK)
            { // HTTP 200
                // 获取输入流
                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder response = new StringBuilder(); // 用于存储响应内容
                String line;
                // 逐行读取响应内容
                while ((line = reader.readLine()) != null)
                {
                    // Lines are joined without separators, so a trailing newline in the remote
                    // file doesn't affect the comparison.
                    response.append(line);
                }
                // 打印响应内容
                ResUtils.debug("Response from remote file: " + response.toString());
                // 获取值
                result = response.toString();
                // 关闭流
                reader.close();
                inputStream.close();
                // 关闭连接
                connection.disconnect();
            }
            else
            {
                ResUtils.debug("GET request not worked");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    // 获取本地文件版本信息
    String GetLocalVer()
    {
        String result = "";
        
        File verFile = new File(verFilePath);
        if (!verFile.exists())
        {
            // First run: seed the saved version file from the bundled asset so a later successful
            // update can overwrite it.
            result = readAssetFile(verAssetPath);
            saveToFile(saveRootPath, VER_FILE_NAME, result);
        }
        else
        {
            // Starts as null so a read failure falls through to the asset fallback below.
            result = null;
            StringBuilder fileContent = new StringBuilder();
            try (FileInputStream fileInputStream = new FileInputStream(verFile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream)))
            {
                // 只读取文件第一行
                String line = reader.readLine();
                if (line != null)
                {
                    fileContent.append(line);
                }
                // 打印文件内容
                ResUtils.debug("File content:\n" + fileContent.toString());
                result = fileContent.toString();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            // An empty first line is handled the same way as a missing file.
            if (result == null || result.isEmpty())
            {
                result = readAssetFile(verAssetPath);
                saveToFile(saveRootPath, VER_FILE_NAME, result);
            }
        }
        return result;
    }

    private boolean DownloadRemoteZip(String url)
    {
        boolean result = false;
        try
        {
            // downloadFile and extractZipFile each show their own tip before throwing, so a
            // failure here only needs to return false.
            File downloadedFile = downloadFile(url);
            MainActivity.m_pContext.setLoadTips("正在解压版本资源...");
            extractZipFile(downloadedFile, gameRootPath);
            ResUtils.debug("ZIP file downloaded and extracted successfully.");
            // 删除下载的 ZIP 文件
            downloadedFile.delete();
            result = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 读取asset对应的文件
     *
     * @param assetFilePath
     */
    private String readAssetFile(String assetFilePath)
    {
        StringBuilder content = new StringBuilder();
        AssetManager assetManager = MainActivity.m_pContext.getAssets();
        try (InputStream inputStream = assetManager.open(assetFilePath);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream)))
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                content.append(line);
            }
            // Lines are joined without newlines; null is returned when the asset can't be opened
            // or read.
            return content.toString();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 读取指定文件的内容
     * @param filePath
     * @return
     */
    public static String readFileContent(String filePath) {
        StringBuilder content = new StringBuilder();
        try (FileInputStream inputStream = new FileInputStream(filePath);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {

            String line;
            while ((line = reader.readLine()) != null) {
                // Every line, including the last, gets a newline, so a non-empty result always
                // ends with one; on an IO error whatever was read so far is returned.
                content.append(line).append("\n"); // 添加换行符以保持格式
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return content.toString();
    }

    private void saveToFile(String rootPath, String fileName, String content)
    {
        File file = new File(rootPath, fileName);
        try
        {
            // 检查文件是否存在，如果不存在则创建文件
            if (!file.exists())
            {
                file.createNewFile(); // 只在文件不存在时创建
            }
            // 使用 FileOutputStream 创建文件输出流
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // 使用 OutputStreamWriter 将内容写入文件
            Writer outputStreamWriter = new BufferedWriter(new OutputStreamWriter(fileOutputStream, "UTF-8")); // 指定字符编码
            // 写入字符串内容
            outputStreamWriter.write(content);
            // 关闭写入流
            outputStreamWriter.close();
            fileOutputStream.close();
            ResUtils.debug("File created and content written successfully!");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private File downloadFile(String fileURL) throws IOException
    {
        try{
            URL url = new URL(fileURL);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            int responseCode = httpConn.getResponseCode();
            // 检查响应码
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                // Example: .../hotupdate/game_hot_202412201739.zip is saved as
                // saveRootPath/game_hot_202412201739.zip.
                String fileName = fileURL.substring(fileURL.lastIndexOf('/') + 1);
                File saveFile = new File(saveRootPath, fileName);
                // getContentLength gives -1 when the server sends no length, and that value is
                // passed to setLoadProgress unchanged.
                int fileSize = httpConn.getContentLength();
                // 获取文件输入流并准备写入
                InputStream inputStream = httpConn.getInputStream();
                FileOutputStream outputStream = new FileOutputStream(saveFile);
                // 读取文件并保存到本地
                int bytesRead = -1;
                byte[] buffer = new byte[8192];
                int downloadedBytes = 0;
                while ((bytesRead = inputStream.read(buffer)) != -1)
                {
                    downloadedBytes += bytesRead; // 更新已下载字节数
                    outputStream.write(buffer, 0, bytesRead);
                    MainActivity.m_pContext.setLoadProgress(downloadedBytes, fileSize);
                }
    
                outputStream.flush(); // 确保所有数据都已写入
                // 关闭流
                outputStream.close();
                inputStream.close();
                httpConn.disconnect();
                return saveFile;
            }
            else
            {
                MainActivity.m_pContext.showNetworkTip("连接服务器失败！", false);
                // This exception is caught just below, so a non-200 status shows both tips in turn
                // and reaches the caller as an IOException.
                throw new RuntimeException("Failed : HTTP error code : " + responseCode);
            }
        } catch (Exception e){
            MainActivity.m_pContext.showNetworkTip("下载游戏包失败，点确定重新加载游戏！", false);
            throw new IOException(e);
        }
    }

    // 扩展 ZIP 文件到目标路径
    private void extractZipFile(File zipFile, String destPath) throws IOException
    {
        try{
            ZipFile zip = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> e = zip.entries();
            
            // 如果当前资源目录不存在，创建
            File destDirPath = new File(destPath);
            if (!destDirPath.exists())
            {
                // mkdir creates only the last level; parent directories for files are made by
                // makeDirs.
                destDirPath.mkdir();
            }
            
            while (e.hasMoreElements())
            {
                ZipEntry entry = e.nextElement();
                String destFilePath = destPath + File.separator + entry.getName();
                // Rejects entry names such as ../x that resolve outside the target directory. The
                // throw happens inside the try, so it surfaces as the RuntimeException below.
                if (!isInsideDir(destDirPath, new File(destFilePath)))
                {
                    throw new IOException("Zip entry outside of target dir: " + entry.getName());
                }
                if (!entry.isDirectory())
                {
                    // 创建上层目录
                    File file = new File(gameRootPath, androidPath(entry.getName()));
                    if (!isInsideDir(new File(gameRootPath), file))
                    {
                        throw new IOException("Zip entry outside of target dir: " + entry.getName());
                    }
                    File fileDir = file.getParentFile();
                    boolean bFolder = fileDir.isDirectory();
                    if (!bFolder)
                    {
                        makeDirs(fileDir);
                    }
                    unZipFile(zip, entry, destFilePath);
                }
                else
                {
                    new File(destFilePath).mkdir();
                }
            }
            zip.close();
        } catch (Exception e){
            // Any failure, including a failed path check, marks the extraction as failed and is
            // rethrown unchecked. DownloadRemoteZip catches it and returns false, and entries
            // already written stay on disk.
            isUnZipFail = true;
            MainActivity.m_pContext.showNetworkTip("游戏包解压失败，点确定重新加载游戏", false);
            throw new RuntimeException(e);
        }
    }
    
    private boolean isInsideDir(File dir, File target) throws IOException
    {
        String basePath = dir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The added separator stops a sibling such as /data/game2 from matching a base of
        // /data/game; the base itself also counts as inside.
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    private void unZipFile(ZipFile zipFile, ZipEntry entry, String destFilePath) throws IOException
    {

        // Copies the entry in 4 KB chunks; an existing file at destFilePath is overwritten.
        BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));
        byte[] buffer = new byte[4096];
        FileOutputStream fos = new FileOutputStream(destFilePath);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        int b = 0;
        while ((b = bis.read(buffer)) != -1)
        {
            bos.write(buffer, 0, b);
        }
        bos.close();
        bis.close();
    }
    
    @Override
    public void run()
    {
        if (CheckVerUpdate())
        {
            // The zip is named after the local version, not the remote one: local version
            // 202412201739 fetches remoteUrl + game_hot_202412201739.zip.
            String zipUrl = String.format("%sgame_hot_%s.zip", remoteUrl, localVer);
            boolean bResult = DownloadRemoteZip(zipUrl);
            if (bResult)
            {
                // The version file is rewritten only after the download and extraction succeed, so
                // a failed update is retried on the next run.
                saveToFile(saveRootPath, VER_FILE_NAME, mLastRemoteVer);
            }
        }
        // 启动Game
        MainActivity.m_pContext.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                MainActivity.m_pContext.StartGameEngine();
            }
        });
    }
    
    private String androidPath(String windowPath)
    {
        return windowPath.replace('\\', '/');
    }



    private void makeDirs(File filePath) throws Exception
    {
        boolean bFolder = filePath.exists();
        if (!bFolder)
        {
            boolean result = filePath.mkdirs();
            if (!result)
            {
                // The empty message ends up wrapped by the catch in extractZipFile.
                throw new Exception("");
            }
        }
    }
    
    public static void listAllFiles(File rootDirectory)
    {
        if (!rootDirectory.exists())
        {
            ResUtils.debug("Directory does not exist.");
            return;
        }
        // Directories are marked [+], files with a dash, and each nesting level adds two spaces of
        // indent.
        listFilesRecursively(rootDirectory, ""); // 从根目录开始递归列出文件
    }
    
    private static void listFilesRecursively(File directory, String indent)
    {
        File[] files = directory.listFiles(); // 获取当前目录下的所有文件和文件夹
        // listFiles returns null for a path that is unreadable or not a directory, which ends that
        // branch without output.
        if (files != null)
        {
            for (File file : files)
            {
                if (file.isDirectory())
                {
                    ResUtils.debug(indent + "[+] " + file.getAbsolutePath()); // 标记文件夹
                    listFilesRecursively(file, indent + "  "); // 递归调用以列出子目录中的文件
                }
                else
                {
                    ResUtils.debug(indent + "- " + file.getAbsolutePath()); // 标记文件
                }
            }
        }
    }

    /**
     * 获取http中文件目录
     */
    String getFileDirByUrl(String fileUrl)
    {
        return fileUrl.substring(0, fileUrl.lastIndexOf('/') + 1).replaceFirst("://", "/").replace(":", "#0A");
    }
}
