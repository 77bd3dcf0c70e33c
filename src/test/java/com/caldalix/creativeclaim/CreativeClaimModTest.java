/*
 * Exercises the mod end to end by typing lines into one MinecraftServer console and comparing all
 * text printed to standard output. The mod is built once before any test, with standard error
 * captured for its load message. The server is built after it, because the server's constructor
 * posts the command-registration event. Players, claims, trust and the builder and bypass lists
 * outlive each test, so tests that switch builder or bypass on switch it off again.
 */
package com.caldalix.creativeclaim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Drives the mod through the stand-in server's console; each test uses its own names and chunks. */
class CreativeClaimModTest {
    /**
     * Shared by every test and never reset between them.
     */
    private static MinecraftServer server;
    private static String loadLog;

    @BeforeAll
    static void load() {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush puts each println in the buffer at once; the finally block restores the real
        // stream even if construction throws.
        System.setErr(new PrintStream(log, true));
        try {
            new CreativeClaimMod();
        } finally {
            System.setErr(err);
        }
        loadLog = log.toString();
        server = new MinecraftServer();
    }

    /** Runs console lines and returns what they print. */
    private static String run(String... lines) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // All console output, feedback and mode changes alike, goes through System.out, and each
        // line also ticks the online players, so mode switches a line causes appear in the same
        // returned text.
        System.setOut(new PrintStream(printed, true));
        try {
            for (String line : lines) {
                server.handleConsoleLine(line);
            }
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    void loadLogsAndRegistersBothRoots() {
        assertTrue(loadLog.contains("Creative Claim loaded"), loadLog);
        assertTrue(run("cc builderlist").startsWith("Builder players: "));
        assertEquals(run("cc builderlist"), run("creativeclaim builderlist"));
    }

    @Test
    void ownAndTrustedClaimsGiveCreativeElsewhereSurvival() {
        // Both start in survival; Ann claims chunk 10,0 and turns creative there, while Ben, not
        // yet trusted, stays silent in survival.
        assertEquals("Ann is now CREATIVE\n", run("join Ann", "join Ben", "claim Ann 10 0", "move Ann 10 0", "move Ben 10 0"));
        // Ben is online, so both are told, and the tick after the line puts Ben in creative.
        assertEquals("[to Ann] Trusted Ben for your claims.\n[to Ben] Ann trusted you for their claims.\nBen is now CREATIVE\n",
                run("as Ann cc trust Ben"));
        assertEquals("Ann is now SURVIVAL\n", run("move Ann 11 0"));
        assertEquals("Ben is now SURVIVAL\n", run("join Cid", "claim Cid 11 0", "move Ben 11 0"));
    }

    @Test
    void modePickedInsideIsKeptUntilReentryOrAnotherOwner() {
        run("join Dan", "join Eve", "claim Dan 20 0", "claim Dan 21 0", "claim Eve 22 0", "as Eve cc trust Dan");
        // Dan picks survival in his own chunk 20,0, and moving to his chunk 21,0 keeps it, so
        // nothing more prints.
        assertEquals("Dan is now CREATIVE\nDan is now SURVIVAL\n", run("move Dan 20 0", "gamemode Dan survival", "move Dan 21 0"));
        // Eve's chunk has another owner, so creative returns; after adventure there, going back to
        // Dan's chunk is again a change of owner.
        assertEquals("Dan is now CREATIVE\nDan is now ADVENTURE\nDan is now CREATIVE\n",
                run("move Dan 22 0", "gamemode Dan adventure", "move Dan 21 0"));
        // Unclaimed 23,0 gives survival, and coming back into 20,0 counts as re-entry.
        assertEquals("Dan is now SURVIVAL\nDan is now CREATIVE\n", run("move Dan 23 0", "move Dan 20 0"));
    }

    @Test
    void spectatorIsMovedOutEvenAsBuilder() {
        run("join Fay", "claim Fay 30 0", "cc builder Fay on");
        // Fay still stands on unclaimed chunk 0,0, where spectator becomes survival despite
        // builder mode.
        assertEquals("Fay is now SPECTATOR\nFay is now SURVIVAL\n", run("gamemode Fay spectator"));
        assertEquals("Fay is now CREATIVE\nFay is now SPECTATOR\nFay is now CREATIVE\n", run("move Fay 30 0", "gamemode Fay spectator"));
        // Clears builder mode so the list test still sees none.
        run("cc builder Fay off");
    }

    @Test
    void builderKeepsModeOnlyOnUnclaimedLand() {
        assertEquals("Builder mode enabled for Gus\nGus is now CREATIVE\n", run("join Gus", "cc builder Gus on", "gamemode Gus creative"));
        assertEquals("", run("move Gus 40 0"));
        assertEquals("Gus is now SURVIVAL\n", run("join Hal", "claim Hal 41 0", "move Gus 41 0"));
        // Returning to unclaimed land keeps survival silently; with builder off, creative chosen
        // on unclaimed land is forced back to survival.
        assertEquals("Builder mode disabled for Gus\nGus is now CREATIVE\nGus is now SURVIVAL\n",
                run("move Gus 40 0", "cc builder Gus off", "gamemode Gus creative"));
    }

    @Test
    void bypassIsBroadcastToOpsAndLeavesPlayerAlone() {
        assertEquals("Jon is now CREATIVE\n", run("join Ida", "join Jon", "op Ida", "claim Jon 50 0", "move Jon 50 0"));
        // The console prints the operator notice, and no other operator is online to get it; with
        // bypass on, Jon's survival lasts through both moves.
        assertEquals("[to Ida] Full bypass enabled for Jon\n[Ida: Full bypass enabled for Jon]\nJon is now SURVIVAL\n",
                run("as Ida cc bypass Jon on", "gamemode Jon survival", "move Jon 51 0", "move Jon 50 0"));
        assertEquals("[to Ida] Full bypass disabled for Jon\n[Ida: Full bypass disabled for Jon]\nJon is now CREATIVE\n",
                run("as Ida cc bypass Jon off"));
    }

    @Test
    void listsNameThePlayersOrNone() {
        // Holds only while earlier tests have turned their builder and bypass players off.
        assertEquals("Full bypass players: none\nBuilder players: none\n", run("cc bypasslist", "cc builderlist"));
        run("join Kim", "cc bypass Kim on", "cc builder Kim on");
        assertEquals("Full bypass players: Kim\nBuilder players: Kim\n", run("cc bypasslist", "cc builderlist"));
        run("cc bypass Kim off", "cc builder Kim off");
    }

    @Test
    void trustListsAndUntrust() {
        run("join Lea", "join Max", "join Ned", "claim Lea 60 0", "move Max 60 0");
        assertEquals("[to Lea] You currently trust no players.\n[to Max] No players currently trust you.\n",
                run("as Lea cc trustlist", "as Max cc trustedby"));
        run("as Lea cc trust Max", "as Ned cc trust Max");
        assertEquals("[to Lea] Trusted players: Max\n", run("as Lea cc trustlist"));
        // The trusters' order is not fixed, so either is accepted.
        assertTrue(run("as Max cc trustedby").matches("\\[to Max] Players who trust you: (Lea, Ned|Ned, Lea)\n"));
        // Max stands in Lea's claim, so the tick after untrust puts him in survival before the
        // list line runs.
        assertEquals("[to Lea] Removed trust for Max.\nMax is now SURVIVAL\n[to Lea] You currently trust no players.\n",
                run("as Lea cc untrust Max", "as Lea cc trustlist"));
        assertEquals("[to Max] Players who trust you: Ned\n", run("as Max cc trustedby"));
    }

    @Test
    void offlinePlayerIsToldOnceAtNextLogin() {
        run("join Ola", "join Pam", "leave Pam");
        assertEquals("[to Ola] Trusted Pam for your claims.\n", run("as Ola cc trust Pam"));
        assertEquals("[to Pam] Ola trusted you for their claims.\n", run("join Pam"));
        assertEquals("", run("leave Pam", "join Pam"));
    }

    @Test
    void commandsRefuseWhatTheirChecksForbid() {
        run("join Rex");
        assertEquals("[to Rex] Unknown or incomplete command: cc bypass Rex on\n", run("as Rex cc bypass Rex on"));
        assertEquals("[to Rex] Unknown or incomplete command: cc builderlist\n", run("as Rex cc builderlist"));
        // The console gets the unknown-command text, not the player-required one, so the node is
        // hidden from sources without a player.
        assertEquals("Unknown or incomplete command: cc trust Rex\n", run("cc trust Rex"));
        // The self check ignores case, and the refused trust leaves the list empty.
        assertEquals("[to Rex] You cannot trust yourself.\n[to Rex] You currently trust no players.\n",
                run("as Rex cc trust rex", "as Rex cc trustlist"));
        assertEquals("Unknown player: Nobody\n[to Rex] Unknown player: Nobody\n", run("cc builder Nobody on", "as Rex cc trust Nobody"));
    }

    @Test
    void suggestionsMatchPrefixIgnoringCaseSortedWithKnownNames() {
        run("join Qz", "join qa", "join Qm", "leave Qm", "as Qz cc trust Qm");
        // qa, Qz and offline Qm all match q ignoring case, and the sort ignores case too; a plain
        // sort would give Qm Qz qa.
        assertEquals("qa Qm Qz\n", run("tab as Qz cc trust q"));
        assertEquals("Qm\n", run("tab cc bypass QM"));
    }
}
