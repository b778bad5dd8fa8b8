/*
 * Part of the device stand-ins (not a real device): the device data files a stand-in answers from.
 * DATA_DIR/responses.txt holds sections: a line "### <key>" begins one, its body runs to the next
 * "### " line. A body may begin with directive lines: "@exit N", "@stderr" (SSH), "@status N",
 * "@header Name: value" (HTTP). Sections repeated under the same "### " line answer in turn, round
 * and round (a counter that moves between polls). DATA_DIR/device.properties holds the stand-in's
 * options.
 */
package stubs.device;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

public class DeviceData {

    /** One answer of the device: its key, the texts a request body must hold, and what it sends. */
    public static class Section {
        public final String key;
        public final List<String> texts = new ArrayList<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public int exit;
        public int status = 200;
        public boolean stderr;
        public String body;
        private Pattern pattern;
        private final String header;
        /** This section and the later ones under the same header, answered in turn. */
        private final List<Section> turns = new ArrayList<>();
        private int turn;

        Section(String header) {
            this.header = header;
            String[] parts = header.split(" \\| ");
            key = normalize(parts[0]);
            for (int i = 1; i < parts.length; i++) {
                texts.add(parts[i]);
            }
            StringBuilder regex = new StringBuilder();
            for (String piece : key.split("\\*", -1)) {
                if (regex.length() > 0) {
                    regex.append(".*");
                }
                regex.append(Pattern.quote(piece));
            }
            pattern = Pattern.compile(regex.toString(), Pattern.DOTALL);
        }

        public boolean matches(String request) {
            return pattern.matcher(normalize(request)).matches();
        }

        synchronized Section take() {
            return turns.get(turn++ % turns.size());
        }
    }

    private final Path dir;
    private final Properties options = new Properties();
    private final List<Section> sections = new ArrayList<>();

    public DeviceData(Path dir) throws IOException {
        this.dir = dir;
        Path properties = dir.resolve("device.properties");
        if (Files.exists(properties)) {
            try (Reader in = Files.newBufferedReader(properties, StandardCharsets.UTF_8)) {
                options.load(in);
            }
        }
        Path responses = dir.resolve("responses.txt");
        if (Files.exists(responses)) {
            read(Files.readString(responses, StandardCharsets.UTF_8));
        }
    }

    private void read(String text) {
        Section section = null;
        StringBuilder body = new StringBuilder();
        for (String line : text.split("(?<=\n)")) {
            if (line.startsWith("### ")) {
                finish(section, body);
                section = new Section(line.substring(4).trim());
                body.setLength(0);
            } else if (section != null && body.length() == 0 && line.startsWith("@")) {
                directive(section, line.trim());
            } else if (section != null) {
                body.append(line);
            }
        }
        finish(section, body);
    }

    private static void directive(Section section, String line) {
        if (line.startsWith("@exit ")) {
            section.exit = Integer.parseInt(line.substring(6).trim());
        } else if (line.equals("@stderr")) {
            section.stderr = true;
        } else if (line.startsWith("@status ")) {
            section.status = Integer.parseInt(line.substring(8).trim());
        } else if (line.startsWith("@header ")) {
            String[] header = line.substring(8).split(":", 2);
            section.headers.put(header[0].trim(), header[1].trim());
        }
    }

    private void finish(Section section, StringBuilder body) {
        if (section != null) {
            section.body = body.toString();
            for (Section earlier : sections) {
                if (earlier.header.equals(section.header)) {
                    earlier.turns.add(section);
                    return;
                }
            }
            section.turns.add(section);
            sections.add(section);
        }
    }

    /** Runs of white space become one blank, as a shell reads a command line. */
    static String normalize(String command) {
        return command.trim().replaceAll("\\s+", " ");
    }

    public Path getDir() {
        return dir;
    }

    public String option(String name, String otherwise) {
        return options.getProperty(name, otherwise);
    }

    /** The first section whose key matches the command. */
    public Section find(String command) {
        for (Section section : sections) {
            if (section.matches(command)) {
                return section.take();
            }
        }
        return null;
    }

    /**
     * The section for a request: of those whose key matches one of the request's keys and whose texts
     * all stand in the body, the one with the most texts.
     */
    public Section find(List<String> keys, String body) {
        Section best = null;
        for (Section section : sections) {
            boolean keyMatches = keys.stream().anyMatch(section::matches);
            if (keyMatches && section.texts.stream().allMatch(body::contains)
                    && (best == null || section.texts.size() > best.texts.size())) {
                best = section;
            }
        }
        return best == null ? null : best.take();
    }
}
