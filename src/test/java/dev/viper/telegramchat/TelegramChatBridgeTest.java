/*
 * Covers the plugin end to end. All but the first test build a BridgeServer in a fresh temporary
 * folder, play console lines into it and match output lines by prefix; the first test drives a
 * Console directly. Messages from Telegram arrive through the bot's polling, so their effects
 * appear later and are awaited rather than checked right after run. Each await removes the line it
 * matches, so awaiting the same prefix twice needs two such lines. assertNone only looks at the
 * lines collected at that moment. @AfterEach stops whichever server the test left in the field.
 */
package dev.viper.telegramchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.viper.stubs.Console;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test a job of the plug-in, run in the stand-in server with the bot on the Bot API stand-in,
 * then the rules the jobs rest on: which chats count, mutes, verification codes.
 */
class TelegramChatBridgeTest {

    private static final String TO_TG = "[Telegram -100] ";

    /**
     * JUnit gives each test a new folder, so config.yml and data.yml start fresh; a test that
     * restarts within one method keeps the same folder and so keeps data.yml.
     */
    @TempDir
    File folder;
    BridgeServer server;

    @AfterEach
    void stop() {
        // Stays null in the first test, which stops its own Console at the end instead.
        if (server != null) {
            server.close();
        }
    }

    @Test
    void enableWritesDefaultConfigAndDataAndRegistersCommands() throws Exception {
        List<String> out = new CopyOnWriteArrayList<>();
        Console console = new Console(0, out::add);
        console.server.load(getClass().getClassLoader(), folder);
        File dataFolder = new File(folder, "plugins/TelegramChatBridge");
        try (InputStream defaults = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            // The whole text is compared, so the plugin has to write the bundled config.yml
            // unchanged, comments and order included.
            assertEquals(new String(defaults.readAllBytes()), Files.readString(new File(dataFolder, "config.yml").toPath()));
        }
        assertTrue(new File(dataFolder, "data.yml").isFile());
        console.handle("tg");
        console.handle("chat");
        console.handle("link");
        console.handle("tb info");
        // The list is compared whole and in order, so each of the four console commands must
        // answer with exactly one line and log nothing else to out.
        assertEquals(List.of("[CONSOLE] §cDieser Befehl kann nur von einem Spieler ausgeführt werden.", "[CONSOLE] /chat",
                "[CONSOLE] Diesen Befehl kannst du nur als Spieler verwenden.",
                "[CONSOLE] §6TelegramChatBridge\n§7Version: §f1.0\n§7Ersteller: §fSample_Dev"), out);
        console.server.stop();
    }

    @Test
    void tgSendsChatToTelegramInsteadOfGame() throws Exception {
        server = new BridgeServer(folder);
        server.run("join Steve", "join Alex", "Steve: /tg", "Steve: hallo");
        server.await("[Steve] §aDu bist jetzt im Telegram-Chatmodus.");
        server.await(TO_TG + "[MC -> TG] Steve: hallo");
        server.assertNone("[Alex] <Steve>");
        server.run("Steve: /tg info", "Steve: /tg help", "Steve: /tg xyz");
        server.await("[Steve] §7Version: §f1.0");
        // "Gruppenchat" is expected for the configured chat -100.
        server.await("[Steve] §7Chat-Typ: §fGruppenchat");
        server.await("[Steve] §e/tg info§f - Plugin-Informationen anzeigen");
        server.await("[Steve] §cUnbekannter Unterbefehl. Nutze /tg help");
    }

    @Test
    void chatKeepsChatInGame() throws Exception {
        server = new BridgeServer(folder);
        // /chat after /tg switches Steve back, so his next line goes to Alex in game and not to
        // Telegram.
        server.run("join Steve", "join Alex", "Steve: /tg", "Steve: /chat", "Steve: hallo");
        server.await("[Steve] §aDu bist jetzt im Minecraft-Chatmodus.");
        server.await("[Alex] <Steve> hallo");
        server.assertNone(TO_TG + "[MC -> TG] Steve");
    }

    @Test
    void joinQuitAndDeathGoToTelegram() throws Exception {
        server = new BridgeServer(folder);
        // In "death Steve Steve fiel aus großer Höhe", Console takes the first Steve as the player
        // and passes "Steve fiel aus großer Höhe" as the death message, which the bot relays
        // verbatim.
        server.run("join Steve", "death Steve Steve fiel aus großer Höhe", "quit Steve");
        server.await(TO_TG + "[MC -> TG] Server: Steve ist dem Server beigetreten.");
        server.await(TO_TG + "[MC -> TG] Server: Steve fiel aus großer Höhe");
        server.await(TO_TG + "[MC -> TG] Server: Steve hat den Server verlassen.");
    }

    @Test
    void noNoticesWhenSwitchedOff() throws Exception {
        // Settings come in path and value pairs, written over the default config before the plugin
        // loads.
        server = new BridgeServer(folder, "telegram.join-and-leave-event", false, "telegram.death-event", false);
        server.run("join Steve", "death Steve Steve fiel aus großer Höhe", "quit Steve");
        server.assertNone(TO_TG);
    }

    @Test
    void linkGivesCodeThenCooldownThenAlreadyLinked() throws Exception {
        server = new BridgeServer(folder);
        server.run("join Steve", "Steve: /link");
        // Every non-digit is stripped from the awaited line, so "[Steve] Dein Verifizierungscode
        // lautet: 123456" gives "123456"; the prefix itself holds no digit.
        String code = server.await("[Steve] Dein Verifizierungscode lautet: ").replaceAll("\\D", "");
        // Six digits with no leading zero.
        assertTrue(code.matches("[1-9]\\d{5}"), code);
        server.await("[Steve] Sende in Telegram: /verify " + code);
        server.run("Steve: /link");
        // A second /link before the code is used hits the cooldown instead of issuing a new code.
        server.await("[Steve] Bitte warte einen Moment, bevor du einen neuen Code anforderst.");
        // Alice, Telegram user 7, verifies with Steve's code; the /online answer then shows the
        // bot handling her commands.
        server.run("telegram -100 7 Alice: /verify " + code, "telegram -100 7 Alice: /online");
        server.await(TO_TG + "Spieler online: Steve");
        server.run("Steve: /link");
        server.await("[Steve] Dein Account ist bereits mit Telegram verknüpft.");
    }

    @Test
    void tbShowsHelpAndInfoAndReloadKeepsBotRelaying() throws Exception {
        server = new BridgeServer(folder);
        server.run("tb", "tb HELP", "tb xyz", "join Steve", "Steve: /tb reload");
        server.await("[CONSOLE] §6TelegramChatBridge Hilfe\n§7Minecraft-Befehle:\n§f/tg §7- Wechselt");
        // The awaited help line before this one was removed, so this prefix can only match the
        // help answer to "tb HELP", which shows the subcommand is matched regardless of case.
        server.await("[CONSOLE] §6TelegramChatBridge Hilfe");
        server.await("[CONSOLE] §cUnbekannter Befehl: xyz");
        server.await("[Steve] §cDu hast keine Berechtigung für diesen Befehl.");
        // Changed on disk after loading, so the new "{username} sagt {message}" format can only
        // reach players if the reload reread the file, and the line has to come through the
        // restarted bot.
        server.set("messages.telegram-to-minecraft", "{username} sagt {message}");
        server.run("op Steve", "Steve: /tb reload", "telegram -100 7 Alice: hallo");
        server.await("[Steve] §aKonfiguration und Bot wurden erfolgreich neu geladen.");
        server.await("[Steve] Alice sagt hallo");
    }

    @Test
    void telegramTextReachesPlayersUnderLinkedNameUnlessMuted() throws Exception {
        server = new BridgeServer(folder);
        server.run("join Steve", "telegram -100 7 Alice: hallo");
        // An unlinked Telegram user shows under the first name sent with the update.
        server.await("[Steve] §7[§3TG §r-> §2MC§7] §fAlice: §rhallo");
        server.link("Steve", 8);
        server.run("telegram -100 8 Bob: moin", "telegram -100 42 Admin: /mute 7 60", "telegram -100 7 Alice: still");
        // Once id 8 is linked to Steve, Bob's messages show under Steve's name.
        server.await("[Steve] §7[§3TG §r-> §2MC§7] §fSteve: §rmoin");
        // User 42 is an admin because BridgeServer puts 42 in telegram.admin-ids.
        server.await(TO_TG + "Telegram-Nutzer 7 für 60 Sekunden gemutet.");
        server.run("telegram -100 8 Bob: danach");
        // "danach" is queued after Alice's muted "still" and is awaited before assertNone looks
        // for that line.
        server.await("[Steve] §7[§3TG §r-> §2MC§7] §fSteve: §rdanach");
        server.assertNone("[Steve] §7[§3TG §r-> §2MC§7] §fAlice: §rstill");
    }

    @Test
    void verifyLinksAndLinkSurvivesRestart() throws Exception {
        server = new BridgeServer(folder);
        // No /link has run yet, so any code, 123456 here, is invalid.
        server.run("join Steve", "telegram -100 7 Alice: /verify", "telegram -100 7 Alice: /verify 123456");
        server.await(TO_TG + "Verwendung: /verify <Code>");
        server.await(TO_TG + "Ungültiger oder abgelaufener Code.");
        server.link("Steve", 7);
        server.await(TO_TG + "Dein Telegram-Account wurde erfolgreich mit Minecraft verknüpft.");
        server.close();
        // onDisable ends the bot's polling session, so the restarted plug-in's is the only one.
        for (long end = System.currentTimeMillis() + 10_000; Thread.getAllStackTraces().keySet().stream()
                .anyMatch(thread -> thread.getName().endsWith("Telegram Connection")); Thread.sleep(20)) {
            // Fails after ten seconds if a thread whose name ends in "Telegram Connection" is
            // still alive.
            assertTrue(System.currentTimeMillis() < end, "Die Telegram-Sitzung läuft nach onDisable weiter.");
        }
        // The constructor copies config.yml afresh but leaves data.yml in the same folder as
        // written.
        server = new BridgeServer(folder);
        server.run("telegram -100 7 Alice: /online");
        // The new server has no players, so the expected answer relies on Alice still being linked
        // after the restart.
        server.await(TO_TG + "Es sind keine Spieler online.");
    }

    @Test
    void linkedUsersRunServerCommands() throws Exception {
        server = new BridgeServer(folder);
        server.run("join Steve", "join Alex", "telegram -100 7 Alice: /time");
        // Server commands from Telegram need a linked account first.
        server.await(TO_TG + "Du musst deinen Account zuerst mit /verify verknüpfen.");
        server.link("Steve", 7);
        server.run("telegram -100 7 Alice: /time", "telegram -100 7 Alice: /say hallo", "telegram -100 7 Alice: /r Alex psst",
                "telegram -100 7 Alice: /r Nobody psst", "telegram -100 7 Alice: /status", "telegram -100 7 Alice: /mem");
        server.await(TO_TG + "Serverzeit: ");
        server.await("[Alex] §7[§3TG §7] §fSteve: §rhallo");
        server.await("[Alex] §7[§3TG §7-> §2PM§7] §fSteve: §rpsst");
        server.await(TO_TG + "Nachricht an Alex gesendet.");
        server.await(TO_TG + "Spieler Nobody ist nicht online.");
        server.await(TO_TG + "Server läuft seit ");
        // Steve is not op, so /mem is refused; after "op Steve" the same command is answered.
        server.await(TO_TG + "Du hast keine Berechtigung für diesen Befehl.");
        server.run("op Steve", "telegram -100 7 Alice: /mem", "telegram -100 7 Alice: /online");
        server.await(TO_TG + "Speicher: ");
        String online = server.await(TO_TG + "Spieler online: ");
        // The online list comes from a hash map's values, so the names are checked with contains
        // and not in a fixed order.
        assertTrue(online.contains("Steve") && online.contains("Alex"), online);
    }

    @Test
    void adminsMuteAndUnmute() throws Exception {
        server = new BridgeServer(folder);
        server.run("join Steve", "telegram -100 7 Alice: /mute Steve 60", "telegram -100 42 Admin: /mute Steve 60",
                "telegram -100 42 Admin: /unmute Steve", "telegram -100 42 Admin: /unmute 7",
                "telegram -100 42 Admin: /mute 7 bald", "telegram -100 42 Admin: /xyz");
        // Alice (id 7) is not in admin-ids, so her /mute is refused; the admin's commands below
        // are answered in the order they were queued.
        server.await(TO_TG + "Du hast keine Berechtigung für diesen Befehl.");
        server.await(TO_TG + "Spieler Steve für 60 Sekunden gemutet.");
        server.await(TO_TG + "Spieler Steve entmutet.");
        // Telegram user 7 was never muted, so unmuting it finds no one.
        server.await(TO_TG + "Kein stummgeschalteter Nutzer gefunden.");
        // "bald" is not a number of seconds.
        server.await(TO_TG + "Ungültige Zeitangabe.");
        server.await(TO_TG + "Unbekannter Befehl: /xyz");
    }

    @Test
    void chatIdsComeFromListEntriesElseFromChatId() throws Exception {
        server = new BridgeServer(folder, "telegram.chats",
                List.of(Map.of("id", -200), Map.of("id", " -201 "), Map.of("id", "#-300"), Map.of("id", " "), "-400"));
        server.run("join Steve", "telegram -100 7 Alice: eins", "telegram -300 7 Alice: zwei", "telegram -200 7 Alice: drei");
        server.await("[Telegram -200] [MC -> TG] Server: Steve ist dem Server beigetreten.");
        server.await("[Telegram -201] [MC -> TG] Server: Steve ist dem Server beigetreten.");
        server.await("[Steve] §7[§3TG §r-> §2MC§7] §fAlice: §rdrei");
        // After the awaits above, any further Telegram line, such as a notice to -100, -300 or
        // -400, fails here.
        server.assertNone("[Telegram");
        server.assertNone("[Steve] §7[§3TG");
        server.close();
        // With "#-300" as the only entry there is no usable chat in the list, and the notice goes
        // to telegram.chat-id, -100.
        server = new BridgeServer(folder, "telegram.chats", List.of(Map.of("id", "#-300")));
        server.run("join Steve");
        server.await(TO_TG + "[MC -> TG] Server: Steve ist dem Server beigetreten.");
    }

    @Test
    void muteOfTelegramUserEnds() throws Exception {
        server = new BridgeServer(folder);
        // Bob's line is awaited first, as the sign that the updates were polled.
        server.run("join Steve", "telegram -100 42 Admin: /mute 7 1", "telegram -100 7 Alice: still", "telegram -100 8 Bob: da");
        server.await("[Steve] §7[§3TG §r-> §2MC§7] §fBob: §rda");
        server.assertNone("[Steve] §7[§3TG §r-> §2MC§7] §fAlice");
        // 1100 ms is just past the one-second mute.
        Thread.sleep(1100);
        server.run("telegram -100 7 Alice: wieder da");
        server.await("[Steve] §7[§3TG §r-> §2MC§7] §fAlice: §rwieder da");
    }

    @Test
    void playerMutedInGameIsSilencedFromTelegramUntilUnmuted() throws Exception {
        server = new BridgeServer(folder);
        server.run("join Steve", "join Alex");
        server.link("Steve", 7);
        // Muting the player Steve also silences his linked Telegram account, both for plain text
        // and for /say.
        server.run("telegram -100 42 Admin: /mute Steve 60", "telegram -100 7 Alice: still", "telegram -100 7 Alice: /say still",
                "telegram -100 8 Bob: da");
        server.await("[Alex] §7[§3TG §r-> §2MC§7] §fBob: §rda");
        server.assertNone("[Alex] §7[§3TG §r-> §2MC§7] §fSteve");
        server.assertNone("[Alex] §7[§3TG §7] §fSteve");
        server.run("telegram -100 42 Admin: /unmute Steve", "telegram -100 7 Alice: wieder da");
        server.await("[Alex] §7[§3TG §r-> §2MC§7] §fSteve: §rwieder da");
    }

    @Test
    void verificationCodeIsSingleUse() throws Exception {
        server = new BridgeServer(folder);
        server.run("join Steve", "Steve: /link");
        String code = server.await("[Steve] Dein Verifizierungscode lautet: ").replaceAll("\\D", "");
        // Both send the same code; only the first one links, and the second is told the code is
        // invalid.
        server.run("telegram -100 7 Alice: /verify " + code, "telegram -100 8 Bob: /verify " + code);
        server.await(TO_TG + "Dein Telegram-Account wurde erfolgreich mit Minecraft verknüpft.");
        server.await(TO_TG + "Ungültiger oder abgelaufener Code.");
    }
}
