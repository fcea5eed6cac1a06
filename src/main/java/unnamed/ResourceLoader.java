/*
 * Reads binary resources either directly from the JAR or from numbered package files /res<n>
 * listed in an index, and turns them into MIDP Images. Package reads share static state:
 * openPackageStream positions is at an entry's offset and sets currentOffset and cpackageName,
 * then readResource reads on, moving to the next numbered file when an entry runs past the end of
 * one. Non-PNG images are a packed bit stream that decodePng rebuilds into an in-memory indexed
 * PNG, using the bit cursor srcImg/cbitOffset and the CRC-32 table built at class load.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ResourceLoader {
    /**
     * Size in bytes of each package file; a read that reaches it continues in the next file.
     */
    private static int compressedSize;
    private static int packageCount;
    /**
     * Parallel per-entry arrays filled by loadIndex: byte size, package file number, start offset
     * within that file, and name.
     */
    private static int[] packageSizes;
    private static byte[] packageNames;
    private static int[] packageOffsets;
    private static String[] packageFilenames;
    private static InputStream is;
    private static int currentOffset;
    private static int cpackageIndex;
    private static int cpackageName;
    private static byte[] srcImg;
    /**
     * Bit position of the next read in srcImg during decodePng.
     */
    private static int cbitOffset;
    private static long[] crc32Data;

    static {
        initCrc32Data();
    }

    public static void loadIndex() {
        try {
            // Index layout: an int used as the package file size, an int entry count, then for
            // each entry a UTF name, an int size, a byte package number and an int offset.
            // Failures are swallowed, so on a first call a missing index leaves packageCount at 0.
            DataInputStream inputStream = new DataInputStream(Input.midlet.getClass().getResourceAsStream("level-9"));
            compressedSize = inputStream.readInt();
            packageCount = inputStream.readInt();

            packageFilenames = new String[packageCount];
            packageSizes = new int[packageCount];
            packageNames = new byte[packageCount];
            packageOffsets = new int[packageCount];

            for (int i = 0; i < packageCount; i++) {
                packageFilenames[i] = inputStream.readUTF();
                packageSizes[i] = inputStream.readInt();
                packageNames[i] = inputStream.readByte();
                packageOffsets[i] = inputStream.readInt();
            }
            inputStream.close();
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Linear search by exact name, giving -1 when the name is absent. That makes openPackageStream
     * throw on packageNames[-1], so readResource returns null for an unknown packaged name.
     */
    private static int findPackageIndex(String fileName) {
        for (int i = 0; i < packageCount; i++) {
            if (packageFilenames[i] != null && fileName.equals(packageFilenames[i])) {
                return i;
            }
        }
        return -1;
    }

    public static byte[] readResource(String resourceName, boolean inPackage) {
        byte[] resourceData = null;

        if (inPackage) {
            try {
                // The entry's size sets the buffer, and bytesRead is how much the current file
                // still holds. With files of 100000 bytes, an entry of 15000 at offset 90000 reads
                // 10000 here and 5000 from the start of the next file.
                int resourceLength = (resourceData = new byte[openPackageStream(resourceName)]).length;
                int bytesRead = (resourceLength > compressedSize - currentOffset) ? (compressedSize - currentOffset) : resourceLength;
                int offset = 0;

                // a resource may continue into the next package file
                do {
                    int read = is.read(resourceData, offset, bytesRead);
                    offset += read;
                    resourceLength -= read;
                    bytesRead -= read;
                    if (bytesRead <= 0) {
                        closePackageStream();
                        if (resourceLength > 0) {
                            cpackageName++;
                            is = Input.midlet.getClass().getResourceAsStream("/res" + cpackageName);
                            currentOffset = 0;
                            bytesRead = (resourceLength < compressedSize) ? resourceLength : compressedSize;
                        } else break;
                    }
                } while (true);
            } catch (Exception e) {
            }
        } else {
            try {
                // A missing resource gives a null stream, and the exception that follows is
                // swallowed, so null is returned.
                InputStream inputStream = Input.midlet.getClass().getResourceAsStream("/" + resourceName);
                int i;
                // available() may report 0 for streams of unknown length, so that case is read
                // byte by byte. Otherwise reads go through a buffer of the reported size until the
                // end of the stream.
                if ((i = inputStream.available()) <= 0) {
                    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                    while ((i = inputStream.read()) != -1) bytearrayoutputstream.write(i);
                    resourceData = bytearrayoutputstream.toByteArray();
                    bytearrayoutputstream.close();
                } else {
                    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream(i);
                    byte[] buffer = new byte[i];
                    int n;
                    while ((n = inputStream.read(buffer)) != -1) bytearrayoutputstream.write(buffer, 0, n);
                    resourceData = bytearrayoutputstream.toByteArray();
                    bytearrayoutputstream.close();
                }
                inputStream.close();
            } catch (Exception e) {
            }
        }
        return resourceData;
    }

    private static int openPackageStream(String resourceName) throws Exception {
        cpackageIndex = findPackageIndex(resourceName);

        is = Input.midlet.getClass().getResourceAsStream("/res" + packageNames[cpackageIndex]);
        cpackageName = packageNames[cpackageIndex];

        if (is != null) {
            long left = packageOffsets[cpackageIndex];
            // skip may move less than asked or nothing at all, so a single read stands in for a
            // zero skip, and the end of the stream stops the loop.
            while (left > 0) {
                long skipped = is.skip(left);
                if (skipped <= 0) {
                    if (is.read() < 0) break;
                    skipped = 1;
                }
                left -= skipped;
            }
            currentOffset = packageOffsets[cpackageIndex];
        }

        return packageSizes[cpackageIndex];
    }

    private static void closePackageStream() throws Exception {
        if (is != null) {
            is.close();
            is = null;
        }
        System.gc();
    }

    public static Image loadImage(String imageName, boolean isPackaged, int index, int saturation) {
        Image image = null;
        // The extension is the text after the first dot, compared without case; only that decides
        // between a stored PNG and the packed format.
        if ((imageName.substring(imageName.indexOf(".") + 1).toLowerCase()).equals("png")) {
            byte[] data;
            if ((data = readResource(imageName, isPackaged)) != null) {
                // colour type 6: truecolour with alpha
                if (data[25] == 6) {
                    System.out.println("png 24:" + imageName);
                    image = Image.createImage(data, 0, data.length);

                    int w = image.getWidth();
                    int h = image.getHeight();
                    // Width and height are rounded up to multiples of 4, so 30 by 17 becomes 32 by
                    // 20. The added pixels stay 0, fully transparent, because the copy uses the
                    // new width as its scan length.
                    int nw = (w+3) / 4 * 4;
                    int nh = (h+3) / 4 * 4;
                    if(nw != w || nh != h){
                        int[] src = new int[nw*nh];
                        image.getRGB(src, 0, nw, 0, 0, w, h);

                        image = Image.createRGBImage(src, nw, nh, true);
                    }
                } else {
                    if (saturation != 0) fixPalette(data, saturation);
                    image = Image.createImage(data, 0, data.length);
                }
            } else
                System.out.println("worning: file " + imageName + " is null");
        } else {
            byte[] data;
            if ((data = readResource(imageName, isPackaged)) != null)
                image = decodePng(data, index, saturation);
            else
                System.out.println("worning: file " + imageName + " is null");
        }
        return image;
    }

    // Rebuilds a standard PNG (signature, IHDR, PLTE, optional tRNS, IDAT, IEND) from the packed palette format.
    private static Image decodePng(byte[] source, int index, int saturation) {
        // Header fields are bit-packed, and counts are stored minus one. Each frame holds a full
        // palette; only the one at index is converted and the rest are skipped, so an index past
        // the last frame leaves every colour 0.
        if (source == null) return null;
        if (source.length == 1) return null;

        cbitOffset = 0;
        srcImg = source;

        int version = readBits(8) + 1;
        int framesLen = readBits(8) + 1;
        int width = readBits(16) + 1;
        int height = readBits(16) + 1;
        int colorsLen = readBits(8) + 1;
        int colorType = readBits(4);
        int transIs = readBits(4);
        int transLen = readBits(8);

        int colorLen;
        switch (colorType) {
            // Colour type 0 stores 16-bit entries and 1 stores 8-bit entries; any other value
            // stores 24-bit RGB, kept as is by toRgb.
            case 0:
                colorLen = 16;
                break;
            case 1:
                colorLen = 8;
                break;
            default:
                colorLen = 24;
        }

        int[] colors = new int[colorsLen];
        for (int i = 0; i < framesLen; i++) {
            if (index == i) {
                for (int j = 0; j < colorsLen; j++)
                    colors[j] = toRgb(readBits(colorLen), colorType);
            } else skipBits(colorsLen * colorLen);
        }

        applyFilter(colors, saturation);

        // The image data follows as a 16-bit length and that many bytes, copied into IDAT
        // unchanged.
        int dataLen = readBits(16);
        byte[] dataBuffer = readByteArray(dataLen);

        // Byte count: 8 for the signature, 25 for IHDR (length, type, 13 data bytes, CRC), 12 plus
        // 3 per colour for PLTE, 12 plus transLen+1 for tRNS when present, 12 plus the data for
        // IDAT, and 12 for IEND.
        byte[] destImg = new byte[45 + colorsLen * 3 +
                ((transIs != 1) ? 0 : (12 + (transLen + 1))) +
                12 + dataLen + 12];

        int offset = 0;
        writeBits(destImg, offset, 32, (int) 0x89504E47);
        offset += 32;
        writeBits(destImg, offset, 32, 0x0D0A1A0A);
        offset += 32;

        writeBits(destImg, offset, 32, 13);
        offset += 32;
        writeBits(destImg, offset, 32, (int) 0x49484452);
        offset += 32;
        writeBits(destImg, offset, 32, width);
        offset += 32;
        writeBits(destImg, offset, 32, height);
        offset += 32;
        writeBits(destImg, offset, 8, 8);
        offset += 8;
        writeBits(destImg, offset, 32, (int) 0x03000000);
        offset += 32;

        // Each chunk CRC covers its type and data but not its length; for IHDR that starts at byte
        // 12, just after the signature and the length field.
        writeBits(destImg, offset, 32, getOrder(
                destImg, 12, offset >> 3));
        offset += 32;

        writeBits(destImg, offset, 32, colorsLen * 3);
        offset += 32;
        writeBits(destImg, offset, 32, (int) 0x504C5445);
        offset += 32;

        int i = 0;
        for (; i < colorsLen; i++, offset += 24)
            writeBits(destImg, offset, 24, colors[i]);

        writeBits(destImg, offset, 32, getOrder(
                destImg, (offset >> 3) - colorsLen * 3 - 4, offset >> 3));
        offset += 32;

        if (transIs == 1) {
            writeBits(destImg, offset, 32, transLen + 1);
            offset += 32;
            writeBits(destImg, offset, 32, (int) 0x74524E53);
            offset += 32;

            // The first transLen palette entries are opaque and entry transLen is fully
            // transparent: with transLen 5, entries 0 to 4 show and entry 5 is see-through.
            for (i = 0; i < transLen; i++, offset += 8)
                writeBits(destImg, offset, 8, 255);

            writeBits(destImg, offset, 8, 0);
            offset += 8;

            writeBits(destImg, offset, 32, getOrder(
                    destImg, (offset >> 3) - 4 - (transLen + 1), offset >> 3));
            offset += 32;
        }

        writeBits(destImg, offset, 32, dataLen);
        offset += 32;
        writeBits(destImg, offset, 32, (int) 0x49444154);
        offset += 32;
        {
            for (i = 0; i < dataLen; i++, offset += 8)
                writeBits(destImg, offset, 8, dataBuffer[i]);
        }

        writeBits(destImg, offset, 32, getOrder(
                destImg, (offset >> 3) - 4 - dataLen, offset >> 3));
        offset += 32;

        writeBits(destImg, offset, 32, 0);
        offset += 32;
        writeBits(destImg, offset, 32, (int) 0x49454E44);
        offset += 32;

        writeBits(destImg, offset, 32, getOrder(
                destImg, (offset >> 3) - 4 - 0, offset >> 3));


        srcImg = null;

        return Image.createImage(destImg, 0, destImg.length);
    }

    /**
     * Recolours palette entries from index 1 on, leaving entry 0 as it is. Mode 1 makes each
     * colour a grey of (3R + 6G + B) / 16, so white becomes 159. Mode 2 puts (3R + 6G + B) / 10 in
     * red only, so white gives 255 and pure blue gives 25. Mode 3 paints every entry white.
     */
    private static void applyFilter(int[] destImg, int saturation) {
        int length = destImg.length;
        int r, g, b;
        switch (saturation) {
            case 1: {
                for (int i = 1; i < length; i++) {
                    r = destImg[i];
                    b = g = (((r & 0x00FF00) >> 8) * 6 + (r & 0x0000FF) + (((r & 0xFF0000) >> 16) * 3)) / (10 + 6) >>> 0;
                    destImg[i] = b | (g << 8) | (g << 16);
                }
                break;
            }
            case 2: {
                for (int i = 1; i < length; i++) {
                    r = destImg[i];
                    g = (((r & 0x00FF00) >> 8) * 6 + (r & 0x0000FF) + (((r & 0xFF0000) >> 16) * 3)) / (10 + 0) >>> 0;
                    destImg[i] = (g << 16);
                }
                break;
            }
            case 3: {
                for (int i = 1; i < length; i++) {
                    destImg[i] = 0x00FFFFFF;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Finds the first PLTE chunk by its type bytes and reads the length just before it to get the
     * colour count. It filters those colours and writes the chunk back in place with a new CRC;
     * offsets are in bits, hence 8 * (i - 4).
     */
    private static void fixPalette(byte[] imageBuffer, int saturation) {
        boolean st = false;


        for (int i = 0; i < imageBuffer.length; i++)
        {
            if (imageBuffer[i] == (byte) 0x50 &&
                    imageBuffer[i + 1] == (byte) 0x4C &&
                    imageBuffer[i + 2] == (byte) 0x54 &&
                    imageBuffer[i + 3] == (byte) 0x45)
            {
                st = true;
                int colorSize = (int) (((imageBuffer[i - 4] & 0xFF) << 24) |
                        ((imageBuffer[i - 3] & 0xFF) << 16) |
                        ((imageBuffer[i - 2] & 0xFF) << 8) |
                        (imageBuffer[i - 1] & 0xFF)) / 3;
                try {
                    int[] destImg = new int[colorSize];
                    for (int j = 0; j < colorSize; j++)
                        destImg[j] = ((imageBuffer[i + 4 + (j * 3)] & 0xFF) << 16) |
                                ((imageBuffer[i + 5 + (j * 3)] & 0xFF) << 8) |
                                (imageBuffer[i + 6 + (j * 3)] & 0xFF);

                    applyFilter(destImg, saturation);

                    int off = 8 * (i - 4);

                    writeBits(imageBuffer, off, 32, colorSize * 3);
                    off += 32;
                    writeBits(imageBuffer, off, 32, (int) 0x504C5445);
                    off += 32;

                    for (int j = 0; j < colorSize; j++, off += 24)
                        writeBits(imageBuffer, off, 24, destImg[j]);

                    writeBits(imageBuffer, off, 32, getOrder(
                            imageBuffer, (off >> 3) - 4 -
                                    colorSize * 3, off >> 3));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
        }
        // Reached when no PLTE chunk was found; the buffer is then left as read.
        if (!st) System.out.println("image data Color wrong");
    }

    /**
     * Reads length bits from a bit offset, most significant first. Aligned whole bytes take the
     * byte path; otherwise bits are taken one by one, so offset 4 with length 4 gives the low
     * nibble of byte 0.
     */
    private static int readBitsAt(byte[] source, int offset, int length) {
        int result = 0;
        if (((offset & 7) == 0) && ((length & 7) == 0)) {
            length >>= 3;
            for (int i = 0; i < length; i++) {
                result = (result << 8) + (source[(offset >> 3)] & 0xFF);
                offset += 8;
            }
        } else {
            for (int i = 1; i <= length; i++, offset++)
                result += ((source[offset >> 3] >> (7 - (offset - ((offset >> 3) << 3))) & 0x01)
                        << (length - i));
        }
        return result;
    }

    /**
     * Writes the low length bits of value from a bit offset, most significant first, setting or
     * clearing each destination bit and leaving neighbouring bits untouched. offset6 stays on the
     * top bit while the value shifts under it.
     */
    private static void writeBits(byte[] destImg, int offset, int length, int value) {
        int offset5 = 0;
        int offset4;
        int index = offset + 0;
        for (int offset6 = 1 << (length - 1), bits = value, i = 0; i < length;
             i++, index++) {
            offset5 = index >> 3;
            offset4 = 1 << (7 - (index - (offset5 << 3)));
            if ((bits & offset6) == offset6) destImg[offset5] = (byte) (destImg[offset5] | offset4);
            else destImg[offset5] = (byte) ((destImg[offset5] & (0xFF ^ offset4)));
            bits <<= 1;
        }
    }

    /**
     * Reads at the shared cursor cbitOffset and advances it by the same count, so reads must
     * follow the packed layout in order.
     */
    private static int readBits(int offset) {
        int out = 0;
        int v = readBitsAt(srcImg, cbitOffset, offset);
        out = v;
        skipBits(offset);
        return out;
    }

    private static void skipBits(int offset) {
        cbitOffset += offset;
    }

    private static void skipBytes(int offset) {
        cbitOffset += offset << 3;
    }

    private static byte readByte() {
        return (byte) readBits(8);
    }

    private static byte[] readByteArray(int size) {
        byte[] temp = new byte[size];
        if ((cbitOffset & 7) == 0) {
            System.arraycopy(srcImg, cbitOffset >> 3, temp, 0, size);
            skipBytes(size);
        } else {
            for (int i = 0; i < size; i++)
                temp[i] = readByte();
        }
        return temp;
    }

    /**
     * Type 0 is 5-6-5 and type 1 is 3-3-2 bits of red, green and blue, each scaled to 0..255. For
     * example, 0xFFFF gives 255 in every channel, and 3-3-2 value 0x24 gives red 36, green 36 and
     * blue 0.
     */
    private static int toRgb(int in, int colorType) {
        int r, g, b;
        switch (colorType) {
            case 0: {
                r = ((int) (((in >> 11)) * 255) / 31);
                g = ((int) (((in >> 5) & 63) * 255) / 63);
                b = ((int) (((in & 31)) * 255) / 31);
                break;
            }
            case 1: {
                r = ((int) (((in >> 5)) * 255) / 7);
                g = ((int) (((in >> 2) & 7) * 255) / 7);
                b = ((int) (((in & 3)) * 255) / 3);
                break;
            }
            default: return in;
        }
        return (r << 16) | (g << 8) | b;
    }

    private static void initCrc32Data() {
        long c;
        crc32Data = new long[256];
        // Table for the reflected CRC-32 with polynomial 0xEDB88320, the checksum that PNG chunks
        // carry.
        for (int n = 0; n < 256; n++) {
            c = n;
            for (int k = 0; k < 8; k++)
                c = (c & 1L) == 1L ? 0xEDB88320L ^ (c >> 1) : c >> 1;
            crc32Data[n] = c;
        }
    }

    // CRC-32 of buffer[initOff, endOff)
    private static int getOrder(byte[] buffer, int initOff, int endOff) {
        long c = 0xFFFFFFFFL;
        int n = initOff;
        for (; n < endOff; n++)
            c = crc32Data[(int) ((c ^ buffer[n]) & 0xFF)] ^ (c >> 8);
        return (int) (c ^ 0xffffffffL);
    }

    /**
     * Draws src over magenta, so its transparent pixels read back as magenta. Every pixel near
     * magenta (green at most 8, red and blue at least 247) then becomes 0xFF00FF with alpha 0,
     * which is fully transparent, and the rest get the given alpha.
     */
    public static Image makeMagentaTransparent(Image src, int alpha) {
        int transparentMagenta = 0xFF00FF;

        int width = src.getWidth();
        int height = src.getHeight();
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(transparentMagenta);
        g.fillRect(0, 0, width, height);
        g.drawImage(src, 0, 0, Graphics.TOP | Graphics.LEFT);

        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);

        int rgb;
        for (int i = 0; i < pixels.length; i++) {
            rgb = pixels[i];
            if (((rgb & 0x0000FF00) >> 8) <= 8 + 0 && ((rgb & 0x00FF0000) >> 16) >= 255 - 8 && (rgb & 0x000000FF) >= 255 - 8)
                pixels[i] = transparentMagenta;
            else
                pixels[i] = (alpha << 24) | (rgb & 0x00FFFFFF);
        }

        System.gc();
        // In low-memory mode the converted pixels are dropped and src is returned unchanged.
        if (GameConfig.lowMemory) return src;

        return Image.createRGBImage(pixels, width, height, true);
    }
}
