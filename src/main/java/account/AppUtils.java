/*
 * Static helpers for an account layer. They build request URLs with fixed identity query
 * parameters, read installer and signing-certificate data from PackageManager, pull city and
 * province values out of an IP-lookup response by regex, and run a few checks on packages and
 * phone numbers. getSignatures passes each certificate's bytes to getCertMd5, which parses them as
 * an X.509 certificate, hashes its encoding with MD5 and formats the digest with bytesToHex. The
 * class holds no state, so its methods can be called in any order.
 */
package account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * 获取安装包渠道名称
     */
    public static String getInstallerName(Context context) {

        // A null context yields an empty string rather than an exception. Otherwise the result is
        // whatever PackageManager reports for this app's own package, which can itself be null
        // when no installer is recorded.
        if (context == null) {
            return "";
        }

        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();

        return packageManager.getInstallerPackageName(packageName);
    }

    /**
     * 有参数token,没有参数uid
     *
     * @param api     自定义的额外的参数
     */
    public static String buildUrl(Context context, String api) {
        // Delegates with the token flag set, so the returned URL carries the current account token
        // alongside the fixed parameters.
        return buildUrlWithParams(context, api, true);
    }

    /**
     * 组建接口地址和参数
     *
     * @param api          不包含主机地址
     * @param isTokenModel true 时候增加token字段
     */
    public static String buildUrlWithParams(Context context, String api, boolean isTokenModel) {
        // An empty or null api returns an empty string, with no parameters appended.
        if (TextUtils.isEmpty(api)) {
            return "";
        }

        StringBuilder params = new StringBuilder();

        // A '?' anywhere in api means a query string already exists, so new pairs are joined with
        // '&' instead of opening one with '?'. For example, 'user/info' gets '?appNumber=...',
        // while 'user/info?a=1' gets '&appNumber=...'.
        boolean hasPm = api.contains("?");

        params.append(api);

        if (hasPm) {
            params.append("&");
        } else {
            params.append("?");
        }

        params.append("appNumber");
        params.append("=");
        params.append(BingoConfig.getGameId(context));
        params.append("&");

        params.append("teamCompanyNumber");
        params.append("=");
        params.append(BingoConfig.getPartnerId(context));
        params.append("&");

        params.append("channelNumber");
        params.append("=");
        params.append(BingoConfig.getChannelId(context));
        params.append("&");

        params.append("number");
        params.append("=");
        params.append(BingoConfig.getDispatchId(context));
        params.append("&");

        // The token pair is the only optional one; leaving it out does not change the order of the
        // other pairs.
        if (isTokenModel) {
            params.append("token");
            params.append("=");
            params.append(AccountManager.getToken());
            params.append("&");
        }

        params.append("deviceType");
        params.append("=");
        params.append("Android");
        params.append("&");

        // Every pair is written with a trailing '&', so the last character is always a spare '&'.
        // Removing it gives, for example,
        // 'pay?appNumber=G&teamCompanyNumber=P&channelNumber=C&number=D&token=T&deviceType=Android'.
        params.deleteCharAt(params.length() - 1);

        return params.toString();
    }

    public static String getNetworkErrorMessage(IOException e) {
        // Only unresolved-host failures map to the message asking the user to check the
        // connection. Any other IOException returns null, so callers must supply their own text.
        if (e instanceof UnknownHostException) {
            return "请检查网络连接是否正常";
        }
        return null;
    }

    /**
     * 从ip结果里获取城市值
     */
    public static String getCity(String response) {
        Pattern pattern = Pattern.compile("(?<=(\"city\":\"))[\\u4e00-\\u9fa5]+?(?=(\"))");
        Matcher matcher = pattern.matcher(response);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }


    /**
     * Formats bytes as two-digit uppercase hex pairs joined by colons. For example, {0x0A, 0xFF}
     * gives '0A:FF', and a 16-byte MD5 digest gives 47 characters.
     */
    private static String bytesToHex(byte[] md5Byte) {
        StringBuilder hex = new StringBuilder(md5Byte.length * 2);

        for (int i = 0; i < md5Byte.length; i++) {

            // Integer.toHexString widens the signed byte to an int, so 0x0A becomes 'a' but a
            // negative byte such as -1 becomes 'ffffffff'. The two checks below pad the first case
            // to '0a' and cut the second down to its last two digits, 'ff'.
            String hexString = Integer.toHexString(md5Byte[i]);

            int length = hexString.length();

            if (length == 1) {
                hexString = "0" + hexString;
            }

            if (length > 2) {
                hexString = hexString.substring(length - 2, length);
            }

            hex.append(hexString.toUpperCase());

            if (i < md5Byte.length - 1) {
                hex.append(':');
            }
        }
        return hex.toString();
    }

    /**
     * 获取签名信息
     */
    @SuppressLint("PackageManagerGetSignatures")
    public static String getSignatures(Context context) {

        if (context == null) {
            return "";
        }

        PackageManager pManager = context.getPackageManager();
        if (pManager == null) {
            return "";
        }

        String packageName = context.getPackageName();
        // From API 28 the signing-certificate history is read, which lists each certificate in a
        // key-rotation lineage. Older versions use the GET_SIGNATURES array instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                PackageInfo packageInfo = pManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);

                Signature[] signatures = packageInfo.signingInfo.getSigningCertificateHistory();

                // A null history skips straight to the final empty-string return.
                if (signatures != null) {

                    StringBuilder builder = new StringBuilder();


                    for (Signature signature : signatures) {
                        String value = getCertMd5(signature.toByteArray());

                        builder.append(value);

                        builder.append("||");
                    }

                    // Each fingerprint is followed by '||', so trimming the last two characters
                    // leaves 'X||Y' for two certificates, or a single fingerprint with no
                    // separator.
                    builder.delete(builder.length() - 2, builder.length());


                    return builder.toString();
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return "";
            }
        } else {

            try {
                PackageInfo packageInfo = pManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

                Signature[] signatures = packageInfo.signatures;

                StringBuilder builder = new StringBuilder();


                for (Signature signature : signatures) {
                    String value = getCertMd5(signature.toByteArray());

                    builder.append(value);

                    builder.append("||");

                }

                builder.delete(builder.length() - 2, builder.length());

                return builder.toString();

            } catch (PackageManager.NameNotFoundException e) {
                // A missing package on this path falls through to the empty-string return below.
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 从ip结果里获取省份值
     */
    public static String getProvince(String response) {
        // Uses the same lookaround approach as getCity, keyed on the 'pro' field instead.
        Pattern pattern = Pattern.compile("(?<=(\"pro\":\"))[\\u4e00-\\u9fa5]+?(?=(\"))");

        Matcher matcher = pattern.matcher(response);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }


    /**
     * Parses the certificate bytes as X.509 and returns the colon-separated uppercase MD5 of the
     * certificate's encoding. Any exception in the hashing step is caught, and the empty string
     * set before it is returned.
     */
    private static String getCertMd5(byte[] encodedData) {
        InputStream inputStream = new ByteArrayInputStream(encodedData);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (Exception e) {
            e.printStackTrace();
        }
        X509Certificate cert = null;
        try {
            cert = (X509Certificate) cf.generateCertificate(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String hexString = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(cert.getEncoded());
            hexString = bytesToHex(digest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hexString;
    }

    /**
     * 判断包是否安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Scans every package the PackageManager lists for an exact name match; flags of 0 request
        // no extra package details.
        List<PackageInfo> pInfo = context.getPackageManager().getInstalledPackages(0);
        if (pInfo != null) {
            for (int i = 0; i < pInfo.size(); i++) {
                if (packageName.equals(pInfo.get(i).packageName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 判断是否为手机号码
     */
    public static boolean isPhoneNumber(String phoneNumber) {
        // Only the length is checked: any non-empty string of exactly 11 characters passes,
        // whether or not it is all digits.
        return !TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11;
    }


}
