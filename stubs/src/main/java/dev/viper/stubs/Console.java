package dev.viper.stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in server console: loads a plugin jar into the stand-in server, starts the Telegram Bot API
 * stand-in and plays the server from lines such as "join Steve", "Steve: /tg" or
 * "telegram -100123 42 Alice: hallo".
 * Use: java -jar stubs.jar &lt;plugin jar&gt; [telegram port], in the server folder.
 */
public class Console {

    private static final Pattern PLAYER_EVENT = Pattern.compile("(join|quit|op|death) (\\w+) ?(.*)");
    private static final Pattern TELEGRAM = Pattern.compile("telegram (-?\\d+) (\\d+) ([^:]+): (.*)");
    private static final Pattern CHAT = Pattern.compile("(\\w+): (.*)");

    public final StandInServer server;
    public final TelegramApiStandIn telegram;

    public Console(int telegramPort, Consumer<String> out) throws IOException {
        server = new StandInServer(out);
        telegram = new TelegramApiStandIn(telegramPort, out);
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("Verwendung: java -jar stubs.jar <plugin jar> [telegram port]");
            System.exit(2);
        }
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        Console console = new Console(args.length > 1 ? Integer.parseInt(args[1]) : 8081, System.out::println);
        URL jar = new File(args[0]).toURI().toURL();
        console.server.load(new URLClassLoader(new URL[] {jar}, Console.class.getClassLoader()), new File("."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.isBlank()) {
                console.handle(line.trim());
            }
        }
        console.server.stop();
        System.exit(0);
    }

    public void handle(String line) {
        Matcher m;
        if ((m = PLAYER_EVENT.matcher(line)).matches()) {
            switch (m.group(1)) {
                case "join" -> server.join(m.group(2));
                case "quit" -> server.quit(m.group(2));
                case "op" -> server.op(m.group(2));
                default -> server.death(m.group(3));
            }
        } else if ((m = TELEGRAM.matcher(line)).matches()) {
            telegram.queue(Long.parseLong(m.group(1)), Long.parseLong(m.group(2)), m.group(3), m.group(4));
        } else if ((m = CHAT.matcher(line)).matches()) {
            server.chat(m.group(1), m.group(2));
        } else {
            server.dispatchCommand(line);
        }
    }
}
