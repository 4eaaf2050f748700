import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Build step: turns each help page source, a UTF-8 text file named <entry>.txt with one line per
 * text line, into the pack entry <entry> in StringTable's layout: an unsigned short line count,
 * one byte per line giving its length in characters, an int byte size, then the UTF-8 text of
 * all lines joined. Run as: java HelpPages.java <source dir> <output dir>.
 */
public class HelpPages {
    public static void main(String[] args) throws IOException {
        Path source = Paths.get(args[0]);
        Path output = Paths.get(args[1]);
        Files.createDirectories(output);
        try (var pages = Files.newDirectoryStream(source, "*.txt")) {
            for (Path page : pages) {
                String name = page.getFileName().toString();
                Path entry = output.resolve(name.substring(0, name.length() - 4));
                Files.write(entry, encode(page, Files.readAllLines(page, StandardCharsets.UTF_8)));
            }
        }
    }

    static byte[] encode(Path page, List<String> lines) throws IOException {
        StringBuilder text = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(lines.size());
        for (String line : lines) {
            // StringTable keeps line offsets in a short and each length in a byte.
            if (line.length() > 255) {
                throw new IOException(page + ": a line is longer than 255 characters");
            }
            out.writeByte(line.length());
            text.append(line);
        }
        if (lines.size() > 65535 || text.length() > Short.MAX_VALUE) {
            throw new IOException(page + ": too much text for one page");
        }
        byte[] utf8 = text.toString().getBytes(StandardCharsets.UTF_8);
        out.writeInt(utf8.length);
        out.write(utf8);
        return bytes.toByteArray();
    }
}
