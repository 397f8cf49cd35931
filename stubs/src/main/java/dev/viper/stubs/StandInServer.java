package dev.viper.stubs;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Minecraft server: it loads one plugin from its plugin.yml, keeps the players it has
 * seen, fires their events and runs their commands.
 */
public class StandInServer implements Server {

    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, StandInPlayer> players = new ConcurrentHashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Consumer<String> out;
    private final CommandSender console;
    private JavaPlugin plugin;

    public StandInServer(Consumer<String> out) {
        this.out = out;
        this.console = new CommandSender() {
            @Override
            public void sendMessage(String message) {
                out.accept("[CONSOLE] " + message);
            }

            @Override
            public boolean hasPermission(String name) {
                return true;
            }

            @Override
            public String getName() {
                return "CONSOLE";
            }
        };
        Bukkit.setServer(this);
    }

    /**
     * Reads plugin.yml through the loader, creates the main class in it and enables the plugin with
     * its data folder under serverFolder/plugins.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader, File serverFolder) throws ReflectiveOperationException {
        // Only main, name, version and each command's usage are read from plugin.yml; aliases and
        // permission entries are ignored, whereas Bukkit registers command aliases and checks a
        // command's permission before running it.
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        } catch (Exception e) {
            throw new IllegalStateException("plugin.yml fehlt oder ist ungültig", e);
        }
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((name, command) ->
                commands.put(name, new Command(String.valueOf(command.getOrDefault("usage", "/<command>")))));
        plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, new PluginDescriptionFile(String.valueOf(description.get("version"))),
                new File(serverFolder, "plugins/" + description.get("name")), loader, commands);
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        // Only onDisable runs here; Bukkit's disabling of a plugin also cancels its scheduled
        // tasks and unregisters its listeners.
        plugin.onDisable();
    }

    private StandInPlayer player(String name) {
        // Offline-mode UUIDs: the same name always gets the same id, across restarts too.
        return players.computeIfAbsent(name.toLowerCase(), key -> new StandInPlayer(name,
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), out));
    }

    public void join(String name) {
        StandInPlayer player = player(name);
        player.online = true;
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    public void quit(String name) {
        StandInPlayer player = player(name);
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.online = false;
    }

    public void op(String name) {
        player(name).op = true;
    }

    public void death(String deathMessage) {
        pluginManager.callEvent(new PlayerDeathEvent(deathMessage));
    }

    /**
     * A player writes in chat: a command when the text starts with "/", else the chat event, and
     * then "<name> text" for everyone online unless a listener cancelled it.
     */
    public void chat(String name, String text) {
        StandInPlayer player = player(name);
        if (text.startsWith("/")) {
            dispatchCommand(player, text.substring(1));
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            // The chat event is fired on the caller's thread, and the broadcast always uses
            // "<name> text" to every online player, ignoring any message, format or recipients a
            // listener changed, unlike Bukkit, which builds the line from the event.
            getOnlinePlayers().forEach(p -> p.sendMessage("<" + player.getName() + "> " + text));
        }
    }

    public void dispatchCommand(String commandLine) {
        dispatchCommand(console, commandLine);
    }

    private void dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(StandInPlayer::isOnline).toList();
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst()
                .orElseGet(() -> new StandInPlayer(null, id, out));
    }

    @Override
    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayerExact(String name) {
        StandInPlayer player = players.get(name.toLowerCase());
        return player != null && player.online ? player : null;
    }
}
