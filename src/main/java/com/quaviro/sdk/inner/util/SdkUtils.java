/*
 * Assorted SDK helpers: signing-certificate fingerprints, request URLs with app, channel,
 * device-type and optional token parameters, province and city extraction from a location JSON
 * string, messages for network and SSL errors, installed-package and installer lookups, and checks
 * on ID-card and phone numbers. Fingerprints flow from getSignatures through getCertMd5 into
 * bytesToHex. ID-card checking relies on DateUtil.isValidDate for birth dates, and URL parameters
 * come from PackageUtil and SessionManager.
 */
package com.quaviro.sdk.inner.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;

import com.quaviro.sdk.inner.session.SessionManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SdkUtils {

    /**
     * Renders bytes as upper-case two-digit hex pairs separated by colons: {0x0A, 0xFF} gives
     * "0A:FF", and an empty array gives "".
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder(2 * bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            final var length = hex.length();
            // Masking with 0xFF turns negative bytes into 00 to FF, and values below 0x10 are
            // padded, so 0x0A becomes "0a" before upper-casing.
            if (length == 1) {
                hex = '0' + hex;
            }

            if (length > 2) {
                hex = hex.substring(length - 2, length);
            }
            hexString.append(hex.toUpperCase());
            if (i < bytes.length - 1) {
                hexString.append(':');
            }
        }
        return hexString.toString();
    }

    /**
     * Any failure collapses to "". A null factory or certificate left by an earlier catch surfaces
     * as a NullPointerException inside the final try, where it is caught.
     */
    private static String getCertMd5(byte[] signature) {
        ByteArrayInputStream stream = new ByteArrayInputStream(signature);
        CertificateFactory factory;
        try {
            factory = CertificateFactory.getInstance("X509");
        } catch (Exception e) {
            factory = null;
            e.printStackTrace();
        }
        X509Certificate certificate;
        try {
            certificate = (X509Certificate) factory.generateCertificate(stream);
        } catch (Exception e) {
            e.printStackTrace();
            certificate = null;
        }
        String md5;
        try {
            md5 = bytesToHex(MessageDigest.getInstance("MD5").digest(certificate.getEncoded()));
        } catch (Exception e) {
            md5 = "";
            e.printStackTrace();
        }
        return md5;
    }


    /**
     * When min exceeds max, min wins: clamp(5, 10, 3) gives max(10, min(3, 5)) = 10.
     */
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static String getProName(String addr) {
        String province = "";
        // Matches a run of CJK ideographs (U+4E00 to U+9FA5) directly after "pro":" and ending
        // before the next quote. A value containing any other character, or a string without the
        // key, yields "".
        Pattern pattern = Pattern.compile("(?<=(\"pro\":\"))[\\u4e00-\\u9fa5]+?(?=(\"))");
        Matcher matcher = pattern.matcher(addr);
        if (matcher.find()) {
            province = matcher.group();
        }
        return province;
    }

    /**
     * Same as the three-argument overload, with the login token included.
     */
    public static String buildUrl(Context context, String url) {
        return buildUrl(context, url, true);
    }

    /**
     * Returns the MD5 fingerprint of each signing certificate, joined by "||". The trailing
     * separator is removed after the loop, so two certificates give "A||B".
     */
    public static String getSignatures(Context context) {
        if (context == null) {
            return "";
        }

        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return "";
        }

        // From Android 9, the certificate history from signingInfo is used, which also lists
        // earlier certificates when the signing key was rotated. Older versions read the
        // signatures field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Signature[] signatures = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.getSigningCertificateHistory();
                if (signatures != null) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (Signature signature : signatures) {
                        stringBuilder.append(getCertMd5(signature.toByteArray())).append("||");
                    }
                    stringBuilder.delete(stringBuilder.length() - 2, stringBuilder.length());
                    return stringBuilder.toString();
                } else {
                    return "";
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return "";
            }
        } else {
            try {
                Signature[] signatures = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
                StringBuilder stringBuilder = new StringBuilder();
                for (Signature signature : signatures) {
                    stringBuilder.append(getCertMd5(signature.toByteArray())).append("||");
                }
                stringBuilder.delete(stringBuilder.length() - 2, stringBuilder.length());
                return stringBuilder.toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    /**
     * Each parameter is appended with a trailing "&", and the last "&" is deleted at the end. The
     * separator before the first parameter depends on whether the url already has a query: "/pay"
     * becomes "/pay?appNumber=…", and "/pay?a=1" becomes "/pay?a=1&appNumber=…".
     */
    public static String buildUrl(Context context, String url, boolean requireToken) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean contains = url.contains("?");
        sb.append(url);
        if (contains) {
            sb.append("&");
        } else {
            sb.append("?");
        }

        sb.append("appNumber=").append(PackageUtil.getAppNumber()).append("&");
        sb.append("teamCompanyNumber=").append(PackageUtil.getTeamCompanyNumber()).append("&");
        sb.append("channelNumber=").append(PackageUtil.getChannelNumber()).append("&");
        sb.append("number=").append(PackageUtil.getDispatchNumber()).append("&");
        if (requireToken) {
            // The token value is whatever SessionManager.getLoginToken returns, empty when none.
            String token = SessionManager.getInstance().getLoginToken();
            sb.append("token=").append(token == null ? "" : token).append("&");
        }
        sb.append("deviceType=").append("Android").append("&");
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    @SuppressWarnings("deprecation")
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (packageName.equals(pn)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same extraction as getProName, keyed on "city" instead of "pro".
     */
    public static String getCityName(String addr) {
        String city = "";
        Pattern pattern = Pattern.compile("(?<=(\"city\":\"))[\\u4e00-\\u9fa5]+?(?=(\"))");
        Matcher matcher = pattern.matcher(addr);
        if (matcher.find()) {
            city = matcher.group();
        }
        return city;
    }


    /**
     * Only unknown-host and timeout errors get a message. Any other IOException returns null,
     * which callers must check.
     */
    public static String getNetworkErrorMessage(IOException e) {
        if (e instanceof UnknownHostException) {
            return "服务器地址解析错误";
        }
        if (e instanceof SocketTimeoutException) {
            return "服务器连接超时";
        }
        return null;
    }

    /**
     * A null context gives "". Otherwise this returns the platform's installer name, which can be
     * null when no installer was recorded.
     */
    public static String getInstallerPackage(Context context) {
        if (context == null) {
            return "";
        }
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    /**
     * Maps a WebView SslError primary error code to an English message, with a generic message for
     * any other value.
     */
    public static String getSslErrorMessage(int errorCode) {
        return switch (errorCode) {
            case SslError.SSL_NOTYETVALID -> "SSL error: The certificate is not yet valid";
            case SslError.SSL_EXPIRED -> "SSL error: The certificate has expired";
            case SslError.SSL_IDMISMATCH -> "SSL error: The certificate Hostname mismatch";
            case SslError.SSL_UNTRUSTED -> "SSL error: The certificate authority is not trusted";
            case SslError.SSL_DATE_INVALID -> "SSL error: The date of the certificate is invalid";
            case SslError.SSL_INVALID -> "SSL error: A generic error occurred";
            default -> "SSL error: Unknown error";
        };
    }


    /**
     * 验证身份证合法性
     *
     * @param idCard 身份证号码
     * @return 身份证号是否合法
     */
    public static boolean isValidIdCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        // Lower-casing lets an upper-case X check character match the "x" entry of the table
        // below.
        String lowerIdCard = idCard.toLowerCase();
        if (lowerIdCard.length() != 18 && lowerIdCard.length() != 15) {
            return false;
        }
        String[] VALCODEARR = {"1", "0", "x", "9", "8", "7", "6", "5", "4", "3", "2"};
        try {
            // For 18 characters, the birth date is the eight digits from index 6, and the last
            // character is a check code. The first 17 digits are weighted by wi and summed modulo
            // 11, and the remainder indexes VALCODEARR. For seventeen 1s the weights sum to 100,
            // and 100 % 11 = 1, so the check character must be "0".
            if (lowerIdCard.length() == 18) {
                String birthday = lowerIdCard.substring(6, 6 + 8);
                boolean isValidDate = DateUtil.isValidDate(birthday);
                int[] wi = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
                int weightedSum = 0;
                for (int i = 0; i < lowerIdCard.length() - 1; i++) {
                    // A non-digit in the first 17 positions throws NumberFormatException, which is
                    // caught below as invalid.
                    int digit = Integer.parseInt(lowerIdCard.substring(i, i + 1));
                    weightedSum += wi[i] * digit;
                }
                weightedSum = weightedSum % 11;
                String validCode = VALCODEARR[weightedSum];
                return validCode.equals(lowerIdCard.substring(17)) && isValidDate;
            } else {
                // 15-character numbers carry a six-digit yyMMdd birth date, which is taken to be
                // in the 1900s.
                String birthday = "19" + lowerIdCard.substring(6, 6 + 6);
                return DateUtil.isValidDate(birthday);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isValidPhone(String phoneNumber) {
        // Only the length is checked, so any 11 characters pass.
        return !TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11;
    }
}
