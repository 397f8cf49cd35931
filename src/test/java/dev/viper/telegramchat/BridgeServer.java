package dev.viper.telegramchat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.fail;

import dev.viper.stubs.Console;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The plugin in the stand-in server, its bot polling the Telegram Bot API stand-in on a free port;
 * lines are played as the console plays them, and what players and Telegram chats get is collected.
 */
class BridgeServer implements AutoCloseable {

    final List<String> out = new CopyOnWriteArrayList<>();
    final File config;
    private final Console console;

    /**
     * settings: config paths and values, in pairs, over the default config.
     */
    BridgeServer(File folder, Object... settings) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for telegram.api-url.
        console = new Console(0, out::add);
        config = new File(folder, "plugins/TelegramChatBridge/config.yml");
        config.getParentFile().mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(in, config.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        set("telegram.bot-token", "123:TEST", "telegram.api-url", "http://127.0.0.1:" + console.telegram.getPort() + "/bot",
                "telegram.chat-id", "-100", "telegram.admin-ids", List.of(42));
        set(settings);
        // The plugin is loaded only after every setting is written, so it enables on the final
        // config.
        console.server.load(getClass().getClassLoader(), folder);
    }

    void set(Object... settings) throws Exception {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(config);
        // Settings come in pairs: an odd count ends in an index exception, and a key that is not a
        // String ends in a cast exception.
        for (int i = 0; i < settings.length; i += 2) {
            yaml.set((String) settings[i], settings[i + 1]);
        }
        yaml.save(config);
    }

    void run(String... lines) {
        for (String line : lines) {
            console.handle(line);
        }
    }

    /**
     * Waits up to ten seconds for a line that starts with prefix, and takes it out of the collected
     * lines.
     */
    String await(String prefix) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (String line : out) {
                // Taking the line out lets a second await for the same prefix wait for a second
                // such line.
                if (line.startsWith(prefix) && out.remove(line)) {
                    return line;
                }
            }
        }
        return fail("Nicht erhalten: " + prefix + "\nErhalten: " + out);
    }

    void assertNone(String prefix) {
        // This looks only at lines already collected and does not wait.
        assertFalse(out.stream().anyMatch(line -> line.startsWith(prefix)), () -> prefix + " in " + out);
    }

    /**
     * The player runs /link and the Telegram user sends the code with /verify.
     */
    void link(String player, long telegramId) throws InterruptedException {
        run(player + ": /link");
        String code = await("[" + player + "] Dein Verifizierungscode lautet: ").replaceAll("\\D", "");
        run("telegram -100 " + telegramId + " User" + telegramId + ": /verify " + code);
        await("[" + player + "] §aDein Account wurde erfolgreich mit Telegram verknüpft.");
    }

    @Override
    public void close() {
        console.server.stop();
    }
}
