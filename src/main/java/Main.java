/*
 * Runs a console puzzle. A static initializer decodes a table of strings, reads a secret from an
 * environment variable, and loads a list of questions and an expected answer. The main method then
 * builds a reply one character at a time: each round shows a random question and reads a number
 * that chooses one of that question's characters. When the reply reaches the answer's length, the
 * secret is printed if the two match and a failure text is printed if they do not. Every index
 * goes through the constants table, which must be filled before anything else runs.
 */
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;
import java.util.Scanner;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Main {


    /**
     * Decoded texts read by the rest of the class: slots 0 to 2 are the banner, slot 3 is the skip
     * reply, slot 4 is the failure message, slot 5 is the environment variable name, slot 6 is the
     * answer, and the remaining slots are the questions.
     */
    private static String[] strings;
    /**
     * Taken from the environment at class load, so it is null when the variable is unset, and
     * println then prints "null".
     */
    public static String FLAG;
    public static ArrayList<String> questions;
    public static String answer;
    /**
     * Index table behind every array access and cipher mode here. It has to be filled before
     * initStrings runs, because the decode helpers and every slot number read from it.
     */
    private static int[] constants;

    static {
        // The order matters: initStrings and the lines below it index through constants, which is
        // still null until this call returns.
        initConstants();
        initStrings();
        Main.FLAG = System.getenv(Main.strings[Main.constants[5]]);
        Main.answer = Main.strings[Main.constants[6]];
        final String[] questionArray = new String[Main.constants[7]];
        questionArray[Main.constants[0]] = Main.strings[Main.constants[8]];
        questionArray[Main.constants[1]] = Main.strings[Main.constants[9]];
        questionArray[Main.constants[2]] = Main.strings[Main.constants[10]];
        questionArray[Main.constants[3]] = Main.strings[Main.constants[11]];
        questionArray[Main.constants[4]] = Main.strings[Main.constants[12]];
        questionArray[Main.constants[5]] = Main.strings[Main.constants[13]];
        questionArray[Main.constants[6]] = Main.strings[Main.constants[14]];
        questionArray[Main.constants[8]] = Main.strings[Main.constants[15]];
        questionArray[Main.constants[9]] = Main.strings[Main.constants[16]];
        questionArray[Main.constants[10]] = Main.strings[Main.constants[17]];
        questionArray[Main.constants[11]] = Main.strings[Main.constants[18]];
        questionArray[Main.constants[12]] = Main.strings[Main.constants[19]];
        questionArray[Main.constants[13]] = Main.strings[Main.constants[20]];
        questionArray[Main.constants[14]] = Main.strings[Main.constants[21]];
        questionArray[Main.constants[15]] = Main.strings[Main.constants[22]];
        questionArray[Main.constants[16]] = Main.strings[Main.constants[23]];
        questionArray[Main.constants[17]] = Main.strings[Main.constants[24]];
        questionArray[Main.constants[18]] = Main.strings[Main.constants[25]];
        questionArray[Main.constants[19]] = Main.strings[Main.constants[26]];
        questionArray[Main.constants[20]] = Main.strings[Main.constants[27]];
        questionArray[Main.constants[21]] = Main.strings[Main.constants[7]];
        questionArray[Main.constants[22]] = Main.strings[Main.constants[28]];
        questionArray[Main.constants[23]] = Main.strings[Main.constants[29]];
        questionArray[Main.constants[24]] = Main.strings[Main.constants[30]];
        questionArray[Main.constants[25]] = Main.strings[Main.constants[31]];
        questionArray[Main.constants[26]] = Main.strings[Main.constants[32]];
        questionArray[Main.constants[27]] = Main.strings[Main.constants[33]];
        // The list is a mutable copy of the array. main only reads it, and questions.size() sets
        // the range of the random index.
        Main.questions = new ArrayList<String>(Arrays.asList(questionArray));
    }

    private static void initConstants() {
        constants = new int[35];
        constants[0] = ((0x67 ^ 0x5b ^ (0x3d ^ 0x30)) & (0xcb ^ 0x8c ^ (0xe1 ^ 0x97) ^ -" ".length()));
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = "   ".length();
        constants[4] = (141 + 173 - 252 + 123 ^ 176 + 29 - 178 + 162);
        constants[5] = (0xce ^ 0x8e ^ (0x80 ^ 0xc5));
        constants[6] = (0xbb ^ 0xbd);
        constants[7] = (0xb0 ^ 0xab);
        constants[8] = (64 + 98 - 21 + 45 ^ 110 + 120 - 200 + 159);
        constants[9] = (0x68 ^ 0x60);
        constants[10] = (135 + 161 - 221 + 101 ^ 181 + 4 - 143 + 143);
        constants[11] = (0x3f ^ 0x26 ^ (0x19 ^ 0xa));
        constants[12] = (0x58 ^ 0x11 ^ (0xc9 ^ 0x8b));
        constants[13] = (0x76 ^ 3 ^ (0xc3 ^ 0xba));
        constants[14] = (94 + 83 - 141 + 148 ^ 44 + 60 - 13 + 90);
        constants[15] = (0x62 ^ 0x6c);
        constants[16] = (78 + 57 - 104 + 159 ^ 21 + 122 - 115 + 149);
        constants[17] = (44 + 7 - 46 + 158 ^ 53 + 127 - 137 + 136);
        constants[18] = (0x57 ^ 0x59 ^ (0xd9 ^ 0xc6));
        constants[19] = (149 + 143 - 246 + 113 ^ 95 + 89 - 76 + 33);
        constants[20] = (0x1e ^ 0xd);
        constants[21] = (0x0 ^ 0x14);
        constants[22] = (0x15 ^ 0x72 ^ (0x26 ^ 0x54));
        constants[23] = (0x4c ^ 0x42 ^ (0xa5 ^ 0xbd));
        constants[24] = (73 + 3 - 29 + 87 ^ 143 + 112 - 253 + 143);
        constants[25] = (0x8e ^ 0x96);
        constants[26] = (0x1 ^ 0x18);
        constants[27] = (43 + 54 - 22 + 77 ^ 59 + 69 - 23 + 25);
        constants[28] = (123 + 106 - 135 + 59 ^ 30 + 116 - 18 + 5);
        constants[29] = (0x2c ^ 0x31);
        constants[30] = (81 + 102 - 33 + 73 ^ 125 + 36 - 113 + 145);
        constants[31] = (0x3f ^ 0x20);
        constants[32] = (0x12 ^ 0x32);
        constants[33] = (11 + 100 - 62 + 108 ^ 30 + 47 - -30 + 81);
        constants[34] = (0xa6 ^ 0x84);
    }

    /**
     * Base64-decodes the input into UTF-8 text, then XORs each character with the key, cycling
     * through it. For example, with a 3-character key, the fifth character uses key position
     * (start + 4) % 3.
     */
    private static String decodeXor(final String input, final String key) {
        final String decoded = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        final StringBuilder builder = new StringBuilder();
        final char[] keyArray = key.toCharArray();
        int i = Main.constants[0];
        for (final char c : decoded.toCharArray()) {
            // The modulo wraps the key index, so a key shorter than the text is reused from its
            // beginning.
            builder.append((char)(c ^ keyArray[i++ % keyArray.length]));
        }
        return String.valueOf(builder);
    }

    /**
     * Hashes the key text to get the raw key bytes, then decrypts the Base64-decoded input and
     * reads the result as UTF-8.
     */
    private static String decryptSecret(final String input, final String key) {
        try {
            final SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
            final Cipher cipher = Cipher.getInstance("");
            // constants[2] is 2 because it comes from a two-space string length, and 2 is
            // Cipher.DECRYPT_MODE.
            cipher.init(Main.constants[2], secretKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            // A failure is swallowed, and the caller stores null in that string slot instead of
            // getting an exception.
            exception.printStackTrace();
            return null;
        }
    }

    public static void main(final String[] args) {
        System.out.println(Main.strings[Main.constants[0]]);
        System.out.println(Main.strings[Main.constants[1]]);
        System.out.println(Main.strings[Main.constants[2]]);
        final StringBuilder builder = new StringBuilder();
        final Scanner scanner = new Scanner(System.in);
        // Each round adds at most one character, so the length rises to the answer's length
        // exactly and never skips past it. Input that ends early makes nextLine throw
        // NoSuchElementException, which ends the program.
        while (builder.length() != Main.answer.length()) {
            final Random random = new Random();
            // The chosen index matters twice: it picks the question, and it is also the base for
            // the offset in the reply.
            final int index = random.nextInt(Main.questions.size());
            final String question = Main.questions.get(index);
            System.out.println(question);
            final String response = scanner.nextLine();
            // The reply in strings slot 3 skips the round: nothing is appended and a new random
            // question follows.
            if (!response.equals(Main.strings[Main.constants[3]])) {
                try {
                    // The character taken sits at the question's random index minus the typed
                    // number. If question 5 is shown and the reply is 2, position 3 is taken, and
                    // a reply of -1 takes position 6. The same reply can therefore give different
                    // characters in different rounds.
                    builder.append(question.charAt(index - Integer.parseInt(response)));
                }
                catch (NumberFormatException | StringIndexOutOfBoundsException exception) {
                    // a reply that is no number, or points outside the question, picks no character
                }
            }
        }
        // Only the full string is compared, and only once, after the loop. A wrong character
        // anywhere therefore leads to the failure message, with no early exit.
        if (String.valueOf(builder).equals(Main.answer)) {
            System.out.println(Main.FLAG);
        }
        else {
            System.out.println(Main.strings[Main.constants[4]]);
        }
    }
    
    /**
     * Fills the string table through three decoders. The slot numbers come from constants, so
     * initConstants must already have run.
     */
    private static void initStrings() {
        // The table's size comes from constants[34]. Every slot index written below has to stay
        // under it, or class loading fails with an ArrayIndexOutOfBoundsException.
        Main.strings = new String[Main.constants[34]];
        Main.strings[Main.constants[0]] = decryptDes("", "");
        Main.strings[Main.constants[1]] = decodeXor("", "");
        Main.strings[Main.constants[2]] = decryptSecret("", "");
        Main.strings[Main.constants[3]] = decryptDes("", "");
        Main.strings[Main.constants[4]] = decryptSecret("", "");
        Main.strings[Main.constants[5]] = decryptSecret("", "");
        Main.strings[Main.constants[6]] = decodeXor("", "");
        Main.strings[Main.constants[8]] = decryptSecret("", "");
        Main.strings[Main.constants[9]] = decodeXor("", "");
        Main.strings[Main.constants[10]] = decryptDes("", "");
        Main.strings[Main.constants[11]] = decryptDes("", "");
        Main.strings[Main.constants[12]] = decryptDes("", "");
        Main.strings[Main.constants[13]] = decryptDes("", "");
        Main.strings[Main.constants[14]] = decryptDes("", "");
        Main.strings[Main.constants[15]] = decodeXor("", "");
        Main.strings[Main.constants[16]] = decodeXor("", "");
        Main.strings[Main.constants[17]] = decodeXor("", "");
        Main.strings[Main.constants[18]] = decryptSecret("", "");
        Main.strings[Main.constants[19]] = decodeXor("", "");
        Main.strings[Main.constants[20]] = decodeXor("", "");
        Main.strings[Main.constants[21]] = decryptSecret("", "");
        Main.strings[Main.constants[22]] = decodeXor("", "");
        Main.strings[Main.constants[23]] = decryptDes("", "");
        Main.strings[Main.constants[24]] = decryptSecret("", "");
        Main.strings[Main.constants[25]] = decryptSecret("", "");
        Main.strings[Main.constants[26]] = decryptSecret("", "");
        Main.strings[Main.constants[27]] = decryptDes("", "");
        Main.strings[Main.constants[7]] = decryptSecret("", "");
        Main.strings[Main.constants[28]] = decodeXor("", "");
        Main.strings[Main.constants[29]] = decodeXor("", "");
        Main.strings[Main.constants[30]] = decryptSecret("", "");
        Main.strings[Main.constants[31]] = decodeXor("", "");
        Main.strings[Main.constants[32]] = decodeXor("", "");
        Main.strings[Main.constants[33]] = decodeXor("", "");
    }
    
    private static String decryptDes(final String input, final String key) {
        try {
            // Arrays.copyOf cuts the hash down, or pads it with zero bytes, to constants[9] bytes.
            // The DES cipher needs an 8-byte key, so that constant has to equal 8.
            final SecretKeySpec desKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), Main.constants[9]), "DES");
            final Cipher cipher = Cipher.getInstance("DES");
            // Uses the same mode constant as decryptSecret, so this path also only decrypts.
            cipher.init(Main.constants[2], desKey);
            return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            // As in decryptSecret, an error prints a stack trace and returns null, and null is
            // then stored in the string table.
            exception.printStackTrace();
            return null;
        }
    }
}
