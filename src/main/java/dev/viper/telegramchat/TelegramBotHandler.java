/*
 * Bridges configured Telegram chats and the Minecraft server through a long-polling bot. The
 * constructor collects the allowed chat IDs from config, start() registers the bot, stop() ends
 * its session, and the running flag gates every incoming update. onUpdateReceived relays plain
 * text from allowed chats to all online players and hands slash-prefixed text to
 * handleTelegramCommand, which checks account links, admin rights and mutes before replying.
 * Replies and outgoing chat both go through execute() to every configured chat ID, with ampersand
 * colour codes stripped. Mute deadlines live in two maps, one keyed by player UUID and one by
 * Telegram user ID, and are compared against the current time when read, with no timer clearing
 * them.
 */
package dev.viper.telegramchat;

import dev.viper.shaded.telegram.telegrambots.bots.TelegramLongPollingBot;
import dev.viper.shaded.telegram.telegrambots.meta.TelegramBotsApi;
import dev.viper.shaded.telegram.telegrambots.meta.api.methods.send.SendMessage;
import dev.viper.shaded.telegram.telegrambots.meta.api.objects.Message;
import dev.viper.shaded.telegram.telegrambots.meta.api.objects.Update;
import dev.viper.shaded.telegram.telegrambots.meta.generics.BotSession;
import dev.viper.shaded.telegram.telegrambots.updatesreceivers.DefaultBotSession;

import java.lang.management.ManagementFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class TelegramBotHandler extends TelegramLongPollingBot {
    private final TelegramChatBridge plugin;
    private final String botToken;
    /**
     * Chat IDs kept as trimmed strings; incoming chat IDs are compared as Long.toString text, so
     * each entry must be written exactly in that form, e.g. -100123.
     */
    private final List<String> chatIds = new ArrayList<>();

    private final Map<UUID, Long> cooldowns = new HashMap<>();
    /**
     * Deadline in epoch milliseconds per Minecraft UUID; a Telegram sender whose linked account is
     * in here is held back until the deadline passes.
     */
    private final Map<UUID, Long> mutedPlayers = new ConcurrentHashMap<>();
    /**
     * Deadline in epoch milliseconds keyed by the Telegram user ID as text, exactly as typed after
     * /mute when no online player has that name.
     */
    private final Map<String, Long> mutedTelegramUsers = new ConcurrentHashMap<>();

    /**
     * Set only by a successful start(); botRegistered guards against a second registration and
     * tells stop() whether there is a session to end.
     */
    private BotSession session;
    private boolean botRegistered = false;
    /**
     * Volatile because start() and stop() write it while onUpdateReceived reads it when updates
     * arrive; while false, every update is dropped.
     */
    private volatile boolean running = false;

    /**
     * Reads the token and API base URL once. The chat list is built from telegram.chats entries
     * that are maps with a non-blank id not starting with '#', e.g. {id: -100123} and {id: '#off'}
     * yield just -100123; non-map entries are ignored.
     */
    public TelegramBotHandler(TelegramChatBridge plugin) {
        this.plugin = plugin;
        this.botToken = plugin.getConfig().getString("telegram.bot-token");
        getOptions().setBaseUrl(plugin.getConfig().getString("telegram.api-url", "https://api.telegram.org/bot"));

        List<?> chats = plugin.getConfig().getList("telegram.chats");
        if (chats != null) {
            for (Object obj : chats) {
                if (obj instanceof Map<?, ?> map) {
                    Object idObj = map.get("id");
                    if (idObj != null) {
                        String idStr = idObj.toString().trim();
                        if (!idStr.isEmpty() && !idStr.startsWith("#")) {
                            chatIds.add(idStr);
                        }
                    }
                }
            }
        }

        // Falls back to the single telegram.chat-id key only when the list produced no usable ID,
        // so the two keys never combine.
        if (chatIds.isEmpty()) {
            String singleChatId = plugin.getConfig().getString("telegram.chat-id");
            if (singleChatId != null && !singleChatId.isEmpty()) {
                chatIds.add(singleChatId.trim());
            }
        }
    }

    /**
     * The flags are set only after registerBot returns, so on failure the error is logged, running
     * stays false and a later start() can try again.
     */
    public void start() {
        if (botRegistered) {
            plugin.getLogger().warning("Telegram-Bot wurde bereits gestartet!");
            return;
        }
        try {
            TelegramBotsApi api = new TelegramBotsApi(DefaultBotSession.class);
            session = api.registerBot(this);
            botRegistered = true;
            running = true;
            plugin.getLogger().info("Telegram-Bot erfolgreich gestartet.");
            plugin.getLogger().info("Überwachte Chat-IDs: " + String.join(", ", chatIds));
        } catch (Exception e) {
            plugin.getLogger().severe("Fehler beim Starten des Telegram-Bots: " + e.getMessage());
        }
    }

    public void stop() {
        // Ends the polling session registered in start(), once its running getUpdates request has
        // returned, so the next start() registers a new one.
        running = false;
        if (botRegistered) {
            session.stop();
            botRegistered = false;
        }
        plugin.getLogger().info("Telegram-Bot wurde gestoppt.");
    }

    @Override
    public String getBotUsername() {
        return "TelegramChatBridgeBot";
    }

    @Override
    public String getBotToken() {
        return botToken;
    }

    @Override
    public void onUpdateReceived(Update update) {
        if (!running) return;
        if (!update.hasMessage()) return;

        Message msg = update.getMessage();
        if (!msg.hasText()) return;

        // Updates from chats outside chatIds are dropped, whoever sent them.
        String chatIdStr = msg.getChatId().toString();
        if (!chatIds.contains(chatIdStr)) return;

        String telegramId = String.valueOf(msg.getFrom().getId());
        String text = msg.getText().trim();

        // Slash commands go straight to the command handler and skip the mute check below, so
        // muted users can still run commands.
        if (text.startsWith("/")) {
            handleTelegramCommand(telegramId, text, msg);
            return;
        }

        // check mute
        if (mutedTelegramUsers.containsKey(telegramId)) {
            // The mute ends once the current time passes the stored deadline; an expired entry is
            // removed here so the map does not keep it.
            long until = mutedTelegramUsers.get(telegramId);
            if (System.currentTimeMillis() <= until) {
                return;
            } else {
                mutedTelegramUsers.remove(telegramId);
            }
        }

        // Display name is the linked Minecraft name when the link exists and the server knows that
        // name, otherwise the Telegram first name.
        UUID uuid = plugin.getAccountLinkManager().findUUIDByTelegramId(telegramId);
        String from = (uuid != null && Bukkit.getOfflinePlayer(uuid).getName() != null)
                ? Bukkit.getOfflinePlayer(uuid).getName() : msg.getFrom().getFirstName();

        // {username} is substituted before {message}, so a literal {username} typed in the message
        // text stays as it is.
        String formatted = plugin.getTelegramToMinecraftFormat()
                .replace("{username}", from)
                .replace("{message}", text);

        // Colour codes from both the format and the user's own text are translated, so '&cHi'
        // arrives red.
        String colored = ChatColor.translateAlternateColorCodes('&', formatted);

        // A linked sender is held back while their UUID has an unexpired deadline; unlinked
        // senders are only checked against the Telegram-ID mutes above. This path does not remove
        // expired UUID entries.
        if (uuid == null || !mutedPlayers.containsKey(uuid) || System.currentTimeMillis() > mutedPlayers.get(uuid)) {
            Bukkit.getOnlinePlayers().forEach(p -> p.sendMessage(colored));
        }
    }

    /**
     * Splits at the first space: '/mute Steve 60' gives cmd '/mute' and args 'Steve 60'. The
     * command is lower-cased and matched exactly, so '/ONLINE' works but '/online@name' falls to
     * default. Every reply goes through sendTelegramMessage, i.e. to all configured chats, not
     * only the one that sent the command.
     */
    private void handleTelegramCommand(String telegramId, String text, Message msg) {
        String[] split = text.split(" ", 2);
        String cmd = split[0].toLowerCase();
        String args = split.length > 1 ? split[1] : "";

        UUID uuid = plugin.getAccountLinkManager().findUUIDByTelegramId(telegramId);
        String from = (uuid != null && Bukkit.getOfflinePlayer(uuid).getName() != null)
                ? Bukkit.getOfflinePlayer(uuid).getName() : msg.getFrom().getFirstName();

        switch (cmd) {
            case "/online":
            case "/time":
            case "/say":
            case "/r":
            case "/mem":
            case "/status":
                // These commands need a linked account; the UUID is passed on so /say can check
                // that player's mute.
                if (uuid == null) {
                    sendTelegramMessage(getConfigMessage("messages.telegram.command.no-verification"));
                    return;
                }
                handleOtherCommands(cmd, args, from, msg, uuid);
                break;

            case "/verify":
                if (args.isEmpty()) {
                    sendTelegramMessage(getConfigMessage("messages.telegram.verify.usage"));
                    return;
                }
                // The code must both resolve to a UUID and pass verifyCode. The link is stored
                // before the code is removed, and the in-game notice only reaches a player who is
                // online.
                UUID mcUUID = plugin.getAccountLinkManager().findUUIDByCode(args);
                if (mcUUID != null && plugin.getAccountLinkManager().verifyCode(mcUUID, args)) {
                    plugin.getAccountLinkManager().linkAccount(mcUUID, telegramId);
                    Player player = Bukkit.getPlayer(mcUUID);
                    if (player != null) {
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                getConfigMessage("messages.telegram.verify.player-success")));
                    }
                    sendTelegramMessage(getConfigMessage("messages.telegram.verify.success"));
                    plugin.getAccountLinkManager().removeVerificationCode(mcUUID);
                } else {
                    sendTelegramMessage(getConfigMessage("messages.telegram.verify.invalid-code"));
                }
                break;

            case "/mute":
                // Admin means listed in telegram.admin-ids or linked to an operator account; see
                // isAdmin.
                if (!isAdmin(msg)) {
                    sendTelegramMessage(getConfigMessage("messages.telegram.command.no-permission"));
                    return;
                }
                if (args.isEmpty()) {
                    sendTelegramMessage("Verwendung: /mute <name|telegramid> <sekunden>");
                    return;
                }
                // Arguments split on single spaces and tokens after the seconds are ignored.
                // Example: '/mute Steve 60' at time T stores T + 60000 under Steve's UUID if Steve
                // is online, otherwise 'Steve' is stored as a Telegram user key.
                String[] muteArgs = args.split(" ");
                if (muteArgs.length < 2) {
                    sendTelegramMessage("Verwendung: /mute <name|telegramid> <sekunden>");
                    return;
                }
                try {
                    // A non-numeric seconds value lands in the catch below, and nothing is stored.
                    long seconds = Long.parseLong(muteArgs[1]);
                    long until = System.currentTimeMillis() + seconds * 1000;
                    Player p = Bukkit.getPlayerExact(muteArgs[0]);
                    if (p != null) {
                        mutedPlayers.put(p.getUniqueId(), until);
                        sendTelegramMessage("Spieler " + p.getName() + " für " + seconds + " Sekunden gemutet.");
                    } else {
                        mutedTelegramUsers.put(muteArgs[0], until);
                        sendTelegramMessage("Telegram-Nutzer " + muteArgs[0] + " für " + seconds + " Sekunden gemutet.");
                    }
                } catch (NumberFormatException e) {
                    sendTelegramMessage("Ungültige Zeitangabe.");
                }
                break;

            case "/unmute":
                if (!isAdmin(msg)) {
                    sendTelegramMessage(getConfigMessage("messages.telegram.command.no-permission"));
                    return;
                }
                if (args.isEmpty()) {
                    sendTelegramMessage("Verwendung: /unmute <name|telegramid>");
                    return;
                }
                // Tries an online player with the exact name first, then treats the whole argument
                // as a Telegram user ID, so a UUID mute of an offline player cannot be cleared by
                // name here.
                Player player = Bukkit.getPlayerExact(args);
                if (player != null && mutedPlayers.remove(player.getUniqueId()) != null) {
                    sendTelegramMessage("Spieler " + player.getName() + " entmutet.");
                } else if (mutedTelegramUsers.remove(args) != null) {
                    sendTelegramMessage("Telegram-Nutzer " + args + " entmutet.");
                } else {
                    sendTelegramMessage("Kein stummgeschalteter Nutzer gefunden.");
                }
                break;

            default:
                // Echoes the lower-cased command into the configured unknown-command reply.
                sendTelegramMessage(getConfigMessage("messages.telegram.command.unknown").replace("{command}", cmd));
        }
    }

    /**
     * Runs the commands that require a linked account, with cmd already lower-cased; /say and /r
     * post into Minecraft, the others answer in Telegram.
     */
    private void handleOtherCommands(String cmd, String args, String from, Message msg, UUID uuid) {
        switch (cmd) {
            case "/online":
                List<String> players = Bukkit.getOnlinePlayers().stream()
                        .map(Player::getName)
                        .collect(Collectors.toList());
                String msgText = players.isEmpty()
                        ? getConfigMessage("messages.telegram.command.online-empty")
                        : getConfigMessage("messages.telegram.command.online-list").replace("{list}", String.join(", ", players));
                sendTelegramMessage(msgText);
                break;

            case "/time":
                // Formatted in the JVM's default time zone at the moment of the request.
                String time = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy").format(new Date());
                sendTelegramMessage(getConfigMessage("messages.telegram.command.server-time").replace("{time}", time));
                break;

            case "/say":
                // /say is dropped silently, with no Telegram reply, when it has no text or the
                // linked player is muted.
                if (args.isEmpty() || isMuted(uuid)) return;
                String broadcast = ChatColor.translateAlternateColorCodes('&', "&7[&3TG &7] &f" + from + ": &r" + args);
                Bukkit.getOnlinePlayers().forEach(p -> p.sendMessage(broadcast));
                return;

            case "/r":
                // '/r @Steve hi there' splits into target '@Steve' and text 'hi there'; every '@'
                // is stripped from the target before the exact-name lookup.
                String[] parts = args.split(" ", 2);
                if (parts.length < 2) {
                    sendTelegramMessage(getConfigMessage("messages.telegram.command.reply.usage"));
                    return;
                }
                String target = parts[0].replace("@", "");
                Player targetPlayer = Bukkit.getPlayerExact(target);
                if (targetPlayer == null || !targetPlayer.isOnline()) {
                    sendTelegramMessage(getConfigMessage("messages.telegram.command.reply.not-online").replace("{player}", target));
                    return;
                }
                targetPlayer.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7[&3TG &7-> &2PM&7] &f" + from + ": &r" + parts[1]));
                sendTelegramMessage(getConfigMessage("messages.telegram.command.reply.success").replace("{player}", target));
                return;

            case "/mem":
                // /mem adds an admin check on top of the link check.
                if (!isAdmin(msg)) {
                    sendTelegramMessage(getConfigMessage("messages.telegram.command.no-permission"));
                    return;
                }
                // Integer division to whole MiB, rounding down: 1,610,612,735 bytes give 1535.
                long free = Runtime.getRuntime().freeMemory() / 1024 / 1024;
                long total = Runtime.getRuntime().totalMemory() / 1024 / 1024;
                String memMessage = getConfigMessage("messages.telegram.command.memory")
                        .replace("{free}", Long.toString(free))
                        .replace("{total}", Long.toString(total));
                sendTelegramMessage(memMessage);
                return;

            case "/status": {
                // JVM uptime in milliseconds split into hours, minutes and seconds, with hours not
                // wrapped at 24. Example: 3,723,500 ms gives 01, 02 and 03.
                long uptime = ManagementFactory.getRuntimeMXBean().getUptime();
                long seconds = (uptime / 1000) % 60;
                long minutes = (uptime / (1000 * 60)) % 60;
                long hours = (uptime / (1000 * 60 * 60));
                String statusMessage = getConfigMessage("messages.telegram.command.status")
                        .replace("{hours}", String.format("%02d", hours))
                        .replace("{minutes}", String.format("%02d", minutes))
                        .replace("{seconds}", String.format("%02d", seconds));
                sendTelegramMessage(statusMessage);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Treats a missing UUID as muted. A deadline in the past removes the entry and reports not
     * muted; a deadline equal to now still counts as muted.
     */
    private boolean isMuted(UUID uuid) {
        if (uuid == null) return true;
        Long end = mutedPlayers.get(uuid);
        if (end == null) return false;
        if (System.currentTimeMillis() > end) {
            mutedPlayers.remove(uuid);
            return false;
        }
        return true;
    }

    /**
     * Admin IDs are read from config on each call and compared as Long with the sender's ID;
     * otherwise the operator flag of the linked Minecraft account decides, and unlinked users are
     * never admins.
     */
    private boolean isAdmin(Message msg) {
        List<Long> adminIds = plugin.getConfig().getLongList("telegram.admin-ids");
        if (adminIds.contains(msg.getFrom().getId())) {
            return true;
        }
        String telegramId = String.valueOf(msg.getFrom().getId());
        UUID uuid = plugin.getAccountLinkManager().findUUIDByTelegramId(telegramId);
        if (uuid != null) {
            OfflinePlayer player = Bukkit.getOfflinePlayer(uuid);
            return player.isOp();
        }
        return false;
    }

    /**
     * Fills the Minecraft-to-Telegram format and strips colour codes such as '&a' or '&l', so
     * '&aHi' becomes 'Hi'. One try wraps the whole loop, so an exception for one chat skips the
     * chats after it and logs a warning.
     */
    public void sendMessageToTelegram(String username, String message) {
        String formatted = plugin.getMinecraftToTelegramFormat()
                .replace("{username}", username)
                .replace("{message}", message);

        String telegramMessage = formatted.replaceAll("&[0-9a-fk-or]", "");

        try {
            for (String id : chatIds) {
                execute(new SendMessage(id, telegramMessage));
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Fehler beim Senden an Telegram: " + e.getMessage());
        }
    }

    /**
     * Same colour-code stripping and fan-out to every configured chat as sendMessageToTelegram,
     * without applying a format.
     */
    private void sendTelegramMessage(String text) {
        String cleanText = text.replaceAll("&[0-9a-fk-or]", "");
        try {
            for (String id : chatIds) {
                execute(new SendMessage(id, cleanText));
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Fehler beim Telegram-Senden: " + e.getMessage());
        }
    }

    /**
     * A missing key yields a visible placeholder naming the path instead of null, so the replace()
     * calls made on the result do not throw.
     */
    private String getConfigMessage(String path) {
        String msg = plugin.getConfig().getString(path);
        return msg != null ? msg : "Fehlende Nachricht: " + path;
    }
}
