/*
 * Stand-in for a device's SSH command line (not a real device): an SSH server (Apache MINA sshd)
 * that answers exec requests and interactive shell lines from the device data files (DeviceData),
 * and serves SCP on DATA_DIR/files/. device.properties: user, password, prompt, echo (the shell
 * echoes each line typed), crlf (line ends sent as CR LF).
 */
package stubs.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

public class SshDevice {

    private final DeviceData device;
    private final SshServer server;

    public SshDevice(Path dir, String host, int port) throws IOException {
        device = new DeviceData(dir);
        server = SshServer.setUpDefaultServer();
        server.setHost(host);
        server.setPort(port);
        Path hostKey = Files.createTempDirectory("ssh-device").resolve("hostkey.ser");
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(hostKey));
        String user = device.option("user", "admin");
        String password = device.option("password", "password");
        server.setPasswordAuthenticator((name, given, session) -> user.equals(name) && password.equals(given));
        server.setShellFactory(channel -> new DeviceCommand(null));
        server.setCommandFactory(new ScpCommandFactory.Builder()
                .withDelegate((channel, command) -> new DeviceCommand(command)).build());
        Path files = dir.resolve("files").toAbsolutePath();
        Files.createDirectories(files);
        server.setFileSystemFactory(new VirtualFileSystemFactory(files));
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        if (args.length < 2) {
            System.err.println("usage: SshDevice DATA_DIR PORT [HOST]");
            System.exit(1);
        }
        SshDevice device = new SshDevice(Paths.get(args[0]), args.length > 2 ? args[2] : "127.0.0.1",
                Integer.parseInt(args[1]));
        device.start();
        System.out.println("SSH device stand-in listening at " + device.server.getHost() + ":" + device.getPort());
        Thread.currentThread().join();
    }

    public void start() throws IOException {
        server.start();
    }

    public void stop() throws IOException {
        server.stop(true);
    }

    public int getPort() {
        return server.getPort();
    }

    /** An exec request (command given) or an interactive shell (command null). */
    private class DeviceCommand implements Command {
        private final String command;
        private InputStream in;
        private OutputStream out;
        private OutputStream err;
        private ExitCallback exit;
        private final boolean crlf = Boolean.parseBoolean(device.option("crlf", "false"));

        DeviceCommand(String command) {
            this.command = command;
        }

        @Override
        public void start(ChannelSession channel, Environment env) {
            Thread thread = new Thread(() -> {
                try {
                    int status = command != null ? answer(command) : shell();
                    out.flush();
                    err.flush();
                    exit.onExit(status);
                } catch (IOException e) {
                    exit.onExit(1, e.getMessage());
                }
            }, "ssh-device");
            thread.setDaemon(true);
            thread.start();
        }

        private int answer(String line) throws IOException {
            DeviceData.Section section = device.find(line);
            if (section == null) {
                write(err, DeviceData.normalize(line).split(" ")[0] + ": command not found\n");
                return 127;
            }
            write(section.stderr ? err : out, section.body);
            return section.exit;
        }

        private int shell() throws IOException {
            String prompt = device.option("prompt", "device> ");
            boolean echo = Boolean.parseBoolean(device.option("echo", "false"));
            write(out, prompt);
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            int previous = 0;
            while ((c = in.read()) >= 0) {
                boolean lineFeedAfterReturn = c == '\n' && previous == '\r';
                previous = c;
                if (lineFeedAfterReturn) {
                    continue;
                }
                if (c != '\r' && c != '\n') {
                    line.write(c);
                    continue;
                }
                String typed = line.toString(StandardCharsets.UTF_8);
                line.reset();
                if (echo) {
                    write(out, typed + "\n");
                }
                if (typed.trim().equals("exit")) {
                    return 0;
                }
                if (!typed.trim().isEmpty()) {
                    answer(typed);
                }
                write(out, prompt);
            }
            return 0;
        }

        private void write(OutputStream stream, String text) throws IOException {
            if (crlf) {
                text = text.replaceAll("\r?\n", "\r\n");
            }
            stream.write(text.getBytes(StandardCharsets.UTF_8));
            stream.flush();
        }

        @Override
        public void destroy(ChannelSession channel) {
        }

        @Override
        public void setInputStream(InputStream in) {
            this.in = in;
        }

        @Override
        public void setOutputStream(OutputStream out) {
            this.out = out;
        }

        @Override
        public void setErrorStream(OutputStream err) {
            this.err = err;
        }

        @Override
        public void setExitCallback(ExitCallback exit) {
            this.exit = exit;
        }
    }
}
