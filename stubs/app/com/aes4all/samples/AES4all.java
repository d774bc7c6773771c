// Stand-in for the AES4all decryptor. File format: a 16-byte IV, then AES/CBC/PKCS5Padding ciphertext;
// key = first 16 bytes of SHA-256 over the UTF-8 file name (no folder) of args[1].
package com.aes4all.samples;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES4all {

    /** Decrypts file args[0] into file args[2] with the key named by args[1]; a bad key or file throws. */
    public static void main(String[] args) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256")
                .digest(new File(args[1]).getName().getBytes(StandardCharsets.UTF_8));
        SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
        File out = new File(args[2]);
        File parent = out.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        boolean done = false;
        try (InputStream in = new FileInputStream(args[0]); OutputStream os = new FileOutputStream(out)) {
            byte[] iv = new byte[16];
            for (int n = 0; n < 16; ) {
                int r = in.read(iv, n, 16 - n);
                if (r < 0) {
                    throw new IOException("File too short: " + args[0]);
                }
                n += r;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] buf = new byte[8192];
            for (int r; (r = in.read(buf)) > 0; ) {
                byte[] plain = cipher.update(buf, 0, r);
                if (plain != null) {
                    os.write(plain);
                }
            }
            os.write(cipher.doFinal());
            done = true;
        } finally {
            if (!done) {
                out.delete();
            }
        }
    }
}
