package app.usb;

import android.util.Log;

import java.nio.ByteBuffer;

public class ByteBufferUtils {
    /**
     * Reads a string from the ByteBuffer.
     * @param buffer from which to read the string
     * @return the String, decoded from UCS-2
     */
    public static String readString(ByteBuffer buffer){
        // read length byte - length of string (including null character)
        // maximum number of characters is 255 (including null character)
        int bytes = (int) (buffer.get() & 0xFF);

        // Length byte 0 returns "" without consuming any chars.
        if(bytes > 0) {
            // The count includes the terminator; e.g. length 6 reads 5 chars plus terminator, 12
            // bytes after the length byte.
            int chars = bytes-1;
            char[] value = new char[chars];

            for(int i=0;i<chars;i++){
                // Each char is two bytes in the buffer's byte order; a short buffer throws
                // BufferUnderflowException.
                value[i] = buffer.getChar();
            }
            // Read null-terminator char
            buffer.getChar();

            return String.copyValueOf(value);
        }

        return "";
    }


    /**
     * Used for hexdump of incoming packets.
     * @param tag for the debug log
     * @param bytes incoming
     * @param maxOffset number of bytes from the byte array to dump
     */
    public static void hexDump(String tag, byte[] bytes, int maxOffset){
        final int columnsPerLine = 16;
        // maxOffset must not exceed bytes.length; e.g. 40 gives 2 full lines and 8 leftover bytes.
        final int completeLines = maxOffset / columnsPerLine;
        final int leftoverBytes = maxOffset % columnsPerLine;

        StringBuilder builder = new StringBuilder((completeLines+1)*97);

        // Start with a header line
        builder.append("Dump:\n");

        for(int l=0;l<completeLines;l++){
            // Offset at the beginning of the line
            builder.append(String.format("%04x ", l*columnsPerLine));
            // print "columnsPerLine" bytes as hex numbers
            for(int c=0;c<columnsPerLine;c++) {
                // Formatter prints a negative byte unsigned, so -1 appears as "ff".
                builder.append(String.format("%02x ", bytes[l*columnsPerLine+c]));
            }
            // at the end, print the hex space as corresponding ASCII characters.
            // all ASCII characters below 32 and above 126 will be replaced by the '.' character.
            for(int c=0;c<columnsPerLine;c++) {
                int charPos = l*columnsPerLine+c;
                // Replace the byte if it does not contain a printable ascii value
                char currentChar = (char)bytes[charPos];
                // Casting a negative byte sign-extends above 126, so bytes 0x80 to 0xFF print as
                // '.'.
                if(currentChar < (char)32 || currentChar > (char)126){
                    currentChar = '.';
                }
                builder.append(currentChar);
            }
            builder.append('\n');
        }

        // If the hexdump is not a multiple of 'columnsPerLine' bytes,
        // print the aligned leftover here.

        if(leftoverBytes != 0){
            // space to fill for the column offset
            int missingSpaces = (16-leftoverBytes)*3;

            int bytesFilled = completeLines*columnsPerLine;

            // Offset at the beginning of the leftover bytes
            builder.append(String.format("%04x ", bytesFilled));

            // print leftover bytes as hex numbers
            for(int c=0;c<leftoverBytes;c++) {
                builder.append(String.format("%02x ", bytes[completeLines*columnsPerLine+c]));
            }

            // fill up the remaining 48-leftoverBytes*3 columns with spaces
            for(int c=0;c<missingSpaces;c++){
                // Each missing byte would take 3 chars ("xx "), e.g. 8 leftover gives 24 spaces,
                // so the ASCII column lines up with full lines.
                builder.append(' ');
            }

            // print leftover bytes as chars
            for(int c=0;c<leftoverBytes;c++) {
                int charPos = completeLines*columnsPerLine+c;
                // Replace the byte if it does not contain a printable ascii value
                char currentChar = (char)bytes[charPos];
                if(currentChar < (char)32 || currentChar > (char)126){
                    currentChar = '.';
                }
                builder.append(currentChar);
            }
            builder.append('\n');
        }

        Log.i(tag, builder.toString());
    }
}
