/*
 * Keeps the link between Minecraft player UUIDs and Telegram user IDs, plus the temporary
 * six-digit codes and cooldowns used while linking. Links are loaded from data.yml in the plugin
 * folder at construction and written back on every new link, while codes and cooldowns live only
 * in memory and are lost on restart. A code is issued by generateVerificationCode and later
 * consumed by verifyCode or located by findUUIDByCode; expired codes are dropped lazily when
 * looked up rather than by a timer.
 */
package dev.viper.telegramchat;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

public class AccountLinkManager {

    /**
     * One shared generator for all codes; SecureRandom makes the six-digit values hard to predict.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private final TelegramChatBridge plugin;
    private final Map<UUID, String> linkedAccounts;
    /**
     * Pending codes per player, at most one each, since a new code replaces the previous one.
     */
    private final Map<UUID, VerificationEntry> verificationCodes;
    private final Map<UUID, Long> cooldowns;
    private final File dataFile;
    private final YamlConfiguration dataConfig;

    public AccountLinkManager(TelegramChatBridge plugin) {
        this.plugin = plugin;
        linkedAccounts = new HashMap<>();
        verificationCodes = new HashMap<>();
        cooldowns = new HashMap<>();

        // Initialisiere data.yml
        dataFile = new File(plugin.getDataFolder(), "data.yml");
        // Read before loadLinkedAccounts creates a missing file, so a first start begins with no
        // links.
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);

        loadLinkedAccounts();
    }

    private void loadLinkedAccounts() {
        if (!dataFile.exists()) {
            try {
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Fehler beim Erstellen von data.yml: " + e.getMessage());
            }
        }

        // Only top-level keys are read; each must parse as a UUID, or UUID.fromString throws and
        // construction fails.
        for (String key : dataConfig.getKeys(false)) {
            linkedAccounts.put(UUID.fromString(key), dataConfig.getString(key));
        }

        plugin.getLogger().info("Geladene Verknüpfungen: " + linkedAccounts.size());
    }

    private void saveLinkedAccounts() {
        // Every in-memory link is copied into the configuration before the whole file is
        // rewritten; a failed save is only logged, so the link still holds in memory until
        // restart.
        for (Map.Entry<UUID, String> entry : linkedAccounts.entrySet()) {
            dataConfig.set(entry.getKey().toString(), entry.getValue());
        }
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Fehler beim Speichern von data.yml: " + e.getMessage());
        }
    }

    public boolean isLinked(UUID uuid) {
        return linkedAccounts.containsKey(uuid);
    }

    public void linkAccount(UUID uuid, String telegramUserId) {
        linkedAccounts.put(uuid, telegramUserId);
        saveLinkedAccounts();
        plugin.getLogger().info("Verknüpfung gespeichert: UUID=" + uuid + ", TelegramID=" + telegramUserId);
    }

    public String getLinkedTelegramId(UUID uuid) {
        return linkedAccounts.get(uuid);
    }

    public UUID findUUIDByTelegramId(String telegramId) {
        // Linear scan over all links; if several UUIDs share one Telegram ID, which one is
        // returned depends on HashMap order.
        for (Map.Entry<UUID, String> entry : linkedAccounts.entrySet()) {
            if (entry.getValue().equals(telegramId)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public boolean isOnCooldown(UUID uuid) {
        if (!cooldowns.containsKey(uuid)) return false;

        long lastTime = cooldowns.get(uuid);
        // Example: set at 1000 ms and checked at 60999 ms gives 59999 < 60000, still on cooldown;
        // at 61000 ms it has ended.
        return (System.currentTimeMillis() - lastTime) < 60000; // 1 Minute
    }

    public void setCooldown(UUID uuid) {
        cooldowns.put(uuid, System.currentTimeMillis());
    }

    public String generateVerificationCode(UUID uuid) {
        // nextInt(900000) yields 0 to 899999, so the code is always 100000 to 999999, six digits
        // with no leading zero.
        String code = Integer.toString(RANDOM.nextInt(900000) + 100000);
        long expiryTime = System.currentTimeMillis() + 300000; // 5 Minuten

        verificationCodes.put(uuid, new VerificationEntry(code, expiryTime));

        plugin.getLogger().info("Verifizierungscode generiert für Spieler: " + uuid);
        return code;
    }

    public String getVerificationCode(UUID uuid) {
        VerificationEntry entry = verificationCodes.get(uuid);
        // Missing and expired entries both give null; an expired one is removed here because
        // nothing else purges it.
        if (entry == null || entry.isExpired()) {
            verificationCodes.remove(uuid);
            return null;
        }
        return entry.getCode();
    }

    public void removeVerificationCode(UUID uuid) {
        verificationCodes.remove(uuid);
    }

    public boolean verifyCode(UUID uuid, String code) {
        VerificationEntry entry = verificationCodes.get(uuid);
        if (entry == null) {
            plugin.getLogger().info("Kein Verifizierungscode für UUID: " + uuid);
            return false;
        }

        if (entry.isExpired()) {
            verificationCodes.remove(uuid);
            plugin.getLogger().info("Verifizierungscode abgelaufen für UUID: " + uuid);
            return false;
        }

        // A wrong code leaves the entry in place, so retries work until it expires; only a match
        // consumes it.
        if (!entry.getCode().equals(code)) {
            plugin.getLogger().info("Ungültiger Verifizierungscode: " + code + " für UUID: " + uuid);
            return false;
        }

        verificationCodes.remove(uuid);
        return true;
    }

    public UUID findUUIDByCode(String code) {
        for (Map.Entry<UUID, VerificationEntry> entry : verificationCodes.entrySet()) {
            VerificationEntry verificationEntry = entry.getValue();
            // Stops at the first matching code; if that entry has expired it is removed and null
            // is returned, even if another player holds the same code. Returning right after the
            // remove keeps the iterator from being advanced again.
            if (verificationEntry.getCode().equals(code)) {
                if (verificationEntry.isExpired()) {
                    verificationCodes.remove(entry.getKey());
                    plugin.getLogger().info("Verifizierungscode abgelaufen: " + code + " für UUID: " + entry.getKey());
                    return null;
                }
                return entry.getKey();
            }
        }
        plugin.getLogger().info("Kein UUID für Verifizierungscode gefunden: " + code);
        return null;
    }

    // Innere Klasse für Verifizierungscodes
    private static class VerificationEntry {
        private final String code;
        private final long expiryTime;

        public VerificationEntry(String code, long expiryTime) {
            this.code = code;
            this.expiryTime = expiryTime;
        }

        public String getCode() {
            return code;
        }

        public boolean isExpired() {
            // Strictly greater, so a code is still valid at exactly its expiry millisecond.
            return System.currentTimeMillis() > expiryTime;
        }
    }
}
