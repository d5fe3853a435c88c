// Part of the backend stand-in (stubs/backend): generated images, PDF and HTML documents, the
// 3-D Secure issuer page, and the Adyen client-side-encryption key and blob reader.
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Media {

    private Media() {
    }

    /** A small PNG (48x48, one colour from the path's hash, a darker frame). */
    static byte[] png(String path) {
        int w = 48;
        int h = 48;
        int rgb = path.hashCode() & 0xFFFFFF | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                boolean frame = x < 3 || y < 3 || x >= w - 3 || y >= h - 3;
                int c = frame ? (rgb >> 1) & 0x7F7F7F : rgb;
                raw.write(c >> 16 & 0xFF);
                raw.write(c >> 8 & 0xFF);
                raw.write(c & 0xFF);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        byte[] buf = new byte[65536];
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(int4(data.length));
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(int4((int) crc.getValue()));
    }

    private static byte[] int4(int v) {
        return new byte[] {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    /** A one-page PDF holding the given lines of text. */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 780 Td 18 TL\n");
        for (String l : lines) {
            text.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '\n");
        }
        text.append("ET");
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) {
            pdf.append(String.format("%010d 00000 n \n", o));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    static String html(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>"
                + body + "</body></html>";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * The issuer's 3-D Secure page: it posts MD and PaRes back to TermUrl at once (the card holder
     * "confirms" without a password, as a test issuer does).
     */
    static String issuerPage(String termUrl, String md, String paRes) {
        return html("Card issuer authentication",
                "<p>Confirming your payment…</p><form id=\"pares\" method=\"post\" action=\"" + esc(termUrl) + "\">"
                + "<input type=\"hidden\" name=\"MD\" value=\"" + esc(md) + "\"/>"
                + "<input type=\"hidden\" name=\"PaRes\" value=\"" + esc(paRes) + "\"/>"
                + "<input type=\"submit\" value=\"Continue\"/></form>"
                + "<script>document.getElementById('pares').submit();</script>");
    }

    /** The public key as the Adyen CSE library reads it: "exponentHex|modulusHex". */
    static String csePublicKey(KeyPair keys) {
        RSAPublicKey pub = (RSAPublicKey) keys.getPublic();
        return pub.getPublicExponent().toString(16).toUpperCase() + "|" + pub.getModulus().toString(16).toUpperCase();
    }

    /**
     * Reads an Adyen CSE blob "adyenan0_1_1$<RSA-wrapped AES key>$<IV + AES-CCM ciphertext>" back to
     * its JSON card fields (number, holderName, cvc, expiryMonth, expiryYear, generationtime).
     * AES-CCM is undone in counter mode (the JDK has no CCM); the tag is not checked.
     * Returns null when the blob is not one this server's key made.
     */
    static Map<String, Object> decryptCard(KeyPair keys, String blob) {
        try {
            String[] parts = blob.split("\\$");
            if (parts.length != 3 || !parts[0].startsWith("adyen")) {
                return null;
            }
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            byte[] aesKey = rsa.doFinal(Base64.getMimeDecoder().decode(parts[1]));
            byte[] data = Base64.getMimeDecoder().decode(parts[2]);
            int nonceLen = 12;
            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            // The blob does not state its tag length, so each length is tried in turn, and the
            // first decryption whose text parses as a JSON object is returned.
            for (int tag : new int[] {8, 16, 4, 12}) {
                int len = data.length - nonceLen - tag;
                if (len <= 0) {
                    continue;
                }
                byte[] plain = new byte[len];
                byte[] counter = new byte[16];
                counter[0] = (byte) (15 - nonceLen - 1);
                System.arraycopy(data, 0, counter, 1, nonceLen);
                for (int block = 0; block * 16 < len; block++) {
                    int ctr = block + 1;
                    counter[13] = (byte) (ctr >>> 16);
                    counter[14] = (byte) (ctr >>> 8);
                    counter[15] = (byte) ctr;
                    byte[] ks = aes.doFinal(counter);
                    for (int k = 0; k < 16 && block * 16 + k < len; k++) {
                        plain[block * 16 + k] = (byte) (data[nonceLen + block * 16 + k] ^ ks[k]);
                    }
                }
                Object card = Json.tryParse(new String(plain, StandardCharsets.UTF_8));
                if (card instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> m = (Map<String, Object>) card;
                    return m;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
