package keygen;

/**
 * 用于生成一个长度为16的密钥
 */
public class KeyDeriver {

    /**
     * Input must be non-null and non-empty, because an empty input never lengthens the builder.
     * The result is always 16 characters, e.g. a 10-character input fills to 40, then indices
     * 1,3..15 and 20,22..34 are taken.
     */
    public static String deriveKey(String input) {
        StringBuilder filledInput = new StringBuilder(input);

        // Fill the string with repeated input until it reaches 32 characters
        while (filledInput.length() < 32) {
            filledInput.append(input);
        }

        // Extract characters from odd indices in the first half
        StringBuilder intermediateKey = new StringBuilder();
        int halfLength = filledInput.length() / 2;
        for (int i = 0; i < halfLength; i++) {
            if (intermediateKey.length() < 8 && i % 2 != 0) {
                intermediateKey.append(filledInput.charAt(i));
            }
        }

        // Extract characters from even indices in the second half
        for (int i = halfLength; i < filledInput.length(); i++) {
            if (intermediateKey.length() < 16 && i % 2 == 0) {
                intermediateKey.append(filledInput.charAt(i));
            }
        }

        return intermediateKey.toString();
    }

}
