/*
 * MD5 helpers that produce lowercase 32-character hex digests of files and UTF-8 strings. fileMd5
 * streams a file through a DigestInputStream and turns the digest into text with toHex;
 * verifyFileMd5 compares that text with an expected value; md5Of joins any values into one string
 * and hashes it with stringMd5. Checked failures are printed and become a null digest rather than
 * being thrown.
 */
package cn.m4399.operate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    /**
     * 验证文件 md5
     */
    public static boolean verifyFileMd5(String filePath, String md5) {
        File file = new File(filePath);

        if (!file.exists()) {
            return false;
        }

        String fileMd5 = fileMd5(file);
        // Exact, case-sensitive comparison with toHex output, so the expected value must be
        // lowercase hex; a null digest from an unreadable file never matches a non-null md5.
        if (!md5.equals(fileMd5)) {
            return false;
        }

        return true;
    }

    /**
     * 获取文件 md5
     */
    public static String fileMd5(File file) {
        // Missing, unreadable or null files give null before any stream is opened.
        if (null == file || !file.exists() || !file.canRead()) {
            return null;
        }

        // The 16 KiB buffer sets only the read chunk size, not the digest.
        int bufferSize = 16 * 1024;
        MessageDigest messagedigest = null;
        DigestInputStream messageDigestInputStream = null;

        // A directory passes the checks above but not the isFile test below, so messagedigest
        // stays null and toHex returns null.
        try {
            //使用MessageDigest 获取MD5摘要.
            if (file.exists() && file.isFile()) {
                messagedigest = MessageDigest.getInstance("MD5");
                messageDigestInputStream = new DigestInputStream(new FileInputStream(file), messagedigest);

                // No loop body is needed below, because DigestInputStream updates the digest with
                // every byte it reads.
                byte[] buffer = new byte[bufferSize];

                //将文件中的数据读到MD5 Engine里。
                while (messageDigestInputStream.read(buffer) != -1) {

                }
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // Dropping the digest keeps a partly read file from producing a hash.
            messagedigest = null;
        } catch (Exception e) {
            e.printStackTrace();
            messagedigest = null;
        } finally {
            //关闭DigestInputStream 及其 FileInputStream
            if (messageDigestInputStream != null) {
                // Closing the digest stream also closes the FileInputStream it wraps, on success
                // and on failure alike.
                try {
                    messageDigestInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return toHex(messagedigest);
    }

    /**
     * 生成 String 的 MD5 值
     */
    public static String stringMd5(String data) {
        // Null or empty input gives null rather than a digest of zero bytes.
        if (null == data || data.length() == 0) return null;

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data.getBytes(Charset.forName("UTF-8")));

            byte[] byteArray = md5.digest();
            StringBuilder md5StrBuff = new StringBuilder();
            for (byte aByteArray : byteArray) {
                int tempInt = aByteArray;
                // Java bytes are signed: -16 becomes 240 and prints as f0; values below 16 get a
                // leading zero, so 5 prints as 05.
                if (tempInt < 0) {
                    tempInt += 256;
                }
                if (tempInt < 16) {
                    md5StrBuff.append("0");
                }
                md5StrBuff.append(Integer.toHexString(tempInt));
            }

            return md5StrBuff.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String md5Of(Object[] args) {
        StringBuilder params = new StringBuilder();
        for (Object arg : args) {
            // Values are joined without separators and null adds nothing, so {"a", null, "b"} and
            // {"ab"} hash the same; an all-null or empty array gives an empty string and therefore
            // null.
            params.append(null == arg ? "" : String.valueOf(arg));
        }
        return stringMd5(params.toString());
    }

    /**
     * 摘要转为十六进制字符串
     */
    private static String toHex(MessageDigest messageDigest) {
        if (null == messageDigest) {
            return null;
        }

        byte[] byteArray = messageDigest.digest();
        StringBuilder md5StrBuff = new StringBuilder();

        for (byte aByteArray : byteArray) {
            // Masking with 0xFF gives 0 to 255; byte 10 becomes "a" and is padded to "0a", so each
            // byte gives two characters.
            int value = aByteArray & 0xFF;
            if (Integer.toHexString(value).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(value));
            } else {
                md5StrBuff.append(Integer.toHexString(value));
            }
        }

        return md5StrBuff.toString();
    }
}
