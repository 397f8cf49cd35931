/*
 * Plugin entry point that builds the chat mode and account link managers and the Telegram bot
 * handler, starts the bot, then registers the chat listeners and the /tg, /chat, /link and /tb
 * executors. Other classes reach these objects through the static instance or the getters. The
 * settings getters read the loaded config on every call and fall back to the defaults shown when a
 * key is absent.
 */
package dev.viper.telegramchat;

import dev.viper.telegramchat.commands.LinkCommand;
import dev.viper.telegramchat.commands.TBCommand;

import org.bukkit.plugin.java.JavaPlugin;

public class TelegramChatBridge extends JavaPlugin {

    private static TelegramChatBridge instance;
    private TelegramBotHandler botHandler;
    private ChatModeManager chatModeManager;
    private AccountLinkManager accountLinkManager;

    @Override
    public void onEnable() {
        instance = this;

        // Standard-Config laden
        saveDefaultConfig();

        // Runs after saveDefaultConfig so the handler constructor below finds the bot settings;
        // the link manager must exist before start(), since incoming updates call
        // getAccountLinkManager().
        chatModeManager = new ChatModeManager();

        // Account-Link-Manager initialisieren (mit Plugin-Instanz)
        accountLinkManager = new AccountLinkManager(this);

        // Telegram-Bot Handler starten
        botHandler = new TelegramBotHandler(this);
        // A failed start is logged and enabling continues, so listeners and commands are still
        // registered without a running bot.
        try {
            botHandler.start();
        } catch (Exception e) {
            getLogger().severe("Fehler beim Starten des Telegram Bots: " + e.getMessage());
            e.printStackTrace();
        }

        // Events registrieren
        getServer().getPluginManager().registerEvents(new ChatListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerEventListener(this), this);

        // Befehle registrieren
        getCommand("tg").setExecutor(new TelegramCommand(this, chatModeManager));
        getCommand("chat").setExecutor(new MinecraftChatCommand(chatModeManager));
        getCommand("link").setExecutor(new LinkCommand(this));
        getCommand("tb").setExecutor(new TBCommand(this));

        getLogger().info("TelegramChatBridge aktiviert!");
    }

    @Override
    public void onDisable() {
        // botHandler is null only if onEnable never got as far as creating it.
        if (botHandler != null) {
            try {
                // stop() also ends the polling session.
                botHandler.stop();
            } catch (Exception e) {
                getLogger().warning("Fehler beim Stoppen des Telegram Bots: " + e.getMessage());
            }
        }
    }

    /**
     * Set at the start of onEnable; null before the plugin is enabled.
     */
    public static TelegramChatBridge getInstance() {
        return instance;
    }

    public TelegramBotHandler getBotHandler() {
        return botHandler;
    }

    public ChatModeManager getChatModeManager() {
        return chatModeManager;
    }

    public AccountLinkManager getAccountLinkManager() {
        return accountLinkManager;
    }

    public String getBotToken() {
        return getConfig().getString("telegram.bot-token");
    }

    /**
     * Reads only the single telegram.chat-id key, not the telegram.chats list, so it returns null
     * when only the list is configured.
     */
    public String getChatId() {
        return getConfig().getString("telegram.chat-id");
    }

    public boolean isSendToTelegramEnabled() {
        return getConfig().getBoolean("telegram.send-to-telegram", true);
    }

    public boolean isSendToChatEnabled() {
        return getConfig().getBoolean("telegram.send-to-chat", true);
    }

    public boolean isJoinAndLeaveEnabled() {
        return getConfig().getBoolean("telegram.join-and-leave-event", true);
    }

    public boolean isDeathEventEnabled() {
        return getConfig().getBoolean("telegram.death-event", true);
    }

    public boolean isAdvancementEventEnabled() {
        return getConfig().getBoolean("telegram.advancement-event", true);
    }

    public boolean isSleepEventEnabled() {
        return getConfig().getBoolean("telegram.sleep-event", false);
    }

    public boolean isServerStartStopEnabled() {
        return getConfig().getBoolean("telegram.server-start-stop", false);
    }

    public String getTelegramToMinecraftFormat() {
        return getConfig().getString("messages.telegram-to-minecraft", "&7[&3TG &r-> &2MC&7] &f{username}: &r{message}");
    }

    public String getMinecraftToTelegramFormat() {
        return getConfig().getString("messages.minecraft-to-telegram", "[MC -> TG] {username}: {message}");
    }

    public String getTelegramEchoFormat() {
        return getConfig().getString("messages.telegram-echo", "&7[&2MC &r-> &3TG&7] &f{username}: &r{message}");
    }

    public String getModeSetTelegramMessage() {
        return getConfig().getString("messages.mode-set-telegram", "&aDu bist jetzt im Telegram-Chatmodus.");
    }

    public String getModeSetMinecraftMessage() {
        return getConfig().getString("messages.mode-set-minecraft", "&aDu bist jetzt im Minecraft-Chatmodus.");
    }
}
