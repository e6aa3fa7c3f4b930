package ua.prinetro;

import java.util.function.Consumer;
import java.util.function.LongSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Where the inspector's messages go: to chat, prefixed {@code [CoreProtect]}.
 *
 * <p>{@link #queue} collapses an uninterrupted run of identical messages into one line with
 * {@code ×N}. A run ends when a different message arrives, after {@link #HOLD_MILLIS} without a
 * repeat, or {@link #MAX_HOLD_MILLIS} after it began. {@link #now} flushes the pending run and
 * shows its message at once.
 */
public final class Notices {
    private Notices() {}

    /** How long a run stays open after the last repeat. */
    private static final long HOLD_MILLIS = 700;

    /** The longest a run stays open at all. */
    private static final long MAX_HOLD_MILLIS = 4000;

    /**
     * Both clock and sink can be replaced within the package. All run state is read and written
     * under the class lock.
     */
    static LongSupplier clock = System::currentTimeMillis;

    /** Where finished messages are delivered; chat by default. */
    static Consumer<String> sink = Notices::toChat;

    private static String pending;
    private static int count;
    private static long firstAt;
    private static long lastAt;

    /** Joins the run in progress or starts the next one. */
    public static synchronized void queue(String message) {
        long now = clock.getAsLong();
        // A null message throws here. With no run pending, equals(null) is false and a new run
        // starts.
        if (message.equals(pending)) {
            count++;
            lastAt = now;
            return;
        }
        // The previous run must go out before its text is replaced, otherwise it would be lost.
        flush();
        pending = message;
        count = 1;
        firstAt = now;
        lastAt = now;
    }

    /** Shows a message at once, after flushing any pending run. */
    public static synchronized void now(String message) {
        flush();
        emit(message);
    }

    /** Called on the client tick: closes a run that has been quiet or open long enough. */
    public static synchronized void tick() {
        if (pending == null) {
            return;
        }
        long now = clock.getAsLong();
        // A repeat every 500 ms keeps a run open until 4000 ms after it began. Runs close only
        // when tick is called.
        if (now - lastAt >= HOLD_MILLIS || now - firstAt >= MAX_HOLD_MILLIS) {
            flush();
        }
    }

    private static void flush() {
        if (pending == null) {
            return;
        }
        // A single message goes out bare. Three repeats become the message followed by " §7×3".
        emit(count > 1 ? pending + " §7×" + count : pending);
        pending = null;
        count = 0;
    }

    private static void emit(String message) {
        sink.accept(message);
    }

    private static void toChat(String message) {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a GUI the message is dropped, while flush still clears the run.
        if (minecraft.gui != null) {
            minecraft.gui
                    .hud
                    .getChat()
                    .addClientSystemMessage(Component.literal("§7[CoreProtect] §f" + message));
        }
    }

    /**
     * Drops the pending run without emitting it.
     */
    static synchronized void reset() {
        pending = null;
        count = 0;
    }
}
