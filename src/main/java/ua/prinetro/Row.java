package ua.prinetro;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * One row of a lookup result: the parsed line, what its hovers carried (the item, the exact time,
 * extra item lines) and the location line that followed it.
 *
 * <p>Rows keep identity equality. They are keys of the result window's animation maps and change
 * after they are put there, since the location arrives with the next line; whether two rows are
 * the same entry is {@link #identity()} or {@link Rows#identity}.
 */
public final class Row {
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final LogEntry entry;
    /** The item from the line's item hover, or null. */
    private final ItemStack detail;
    /** The server's wall-clock reading from the time hover, or null. */
    private final String exactTime;
    /** The text hover's lines, such as enchantments, blank ones dropped. */
    private final List<String> extraLines;
    /** The moment the row was read, so a relative age still names a fixed time later on. */
    private final Instant readAt = Instant.now();

    private CoProtParser.Location location;
    private String teleportCommand;

    /** Built on first use, since the list draws it every frame. */
    private ItemStack icon;
    private Component displayName;

    Row(LogEntry entry, ItemStack detail, String exactTime, Component itemInfo) {
        this.entry = entry;
        this.detail = detail;
        this.exactTime = exactTime;
        this.extraLines = linesOf(itemInfo);
    }

    private static List<String> linesOf(Component text) {
        List<String> lines = new ArrayList<>();
        if (text == null) {
            return lines;
        }
        for (String line : text.getString().split("\n")) {
            if (!line.isBlank()) {
                lines.add(line.strip());
            }
        }
        return lines;
    }

    LogEntry entry() {
        return entry;
    }

    // Location, attached by Lookup from the line after the row.

    void attachLocation(CoProtParser.Location location) {
        this.location = location;
    }

    void attachTeleport(String command) {
        this.teleportCommand = command;
    }

    boolean hasLocation() {
        return location != null;
    }

    /** Null when the row has no location; callers ask {@link #hasLocation()} first. */
    CoProtParser.Location location() {
        return location;
    }

    boolean canTeleport() {
        return teleportCommand != null && !teleportCommand.isBlank();
    }

    /** The location line's click command as captured, possibly with its leading slash. */
    String teleportCommand() {
        return teleportCommand;
    }

    // Time.

    boolean hasExactTime() {
        return exactTime != null && !exactTime.isBlank();
    }

    /** As captured; the stored history keeps and compares this text. */
    String exactTime() {
        return exactTime;
    }

    /** The exact time on the player's clock, or the text as captured when it does not read. */
    String exactTimeLocal() {
        LocalDateTime local = localTime();
        return local == null ? exactTime : STAMP.format(local);
    }

    /** The exact time moved from the server's clock to the player's, or null. */
    private LocalDateTime localTime() {
        Instant at = hasExactTime() ? instantOf(exactTime) : null;
        return at == null ? null : LocalDateTime.ofInstant(at, ZoneId.systemDefault());
    }

    /** The real instant a reading of the server's clock names, or null when it does not read. */
    static Instant instantOf(String serverTime) {
        LocalDateTime serverClock = ServerOffset.reading(serverTime);
        // The server's clock runs serverUtcOffsetMinutes ahead of UTC.
        return serverClock == null ? null
                : serverClock.minusMinutes(Config.get().serverUtcOffsetMinutes).toInstant(ZoneOffset.UTC);
    }

    /**
     * When the action happened on the player's clock, for the time filter: the exact time when it
     * reads, else the moment the row was read less its age.
     */
    LocalDateTime timestamp() {
        LocalDateTime local = localTime();
        return local != null ? local : LocalDateTime.ofInstant(readAt.minusSeconds(secondsAgo()), ZoneId.systemDefault());
    }

    /**
     * The age the server printed. It stays fixed while the row is held, so sorting by it never
     * sees a value change halfway.
     */
    long secondsAgo() {
        return entry.secondsAgo();
    }

    /** The age now: the printed age plus the time the row has been held since it was read. */
    long ageNow() {
        return secondsAgo() + Math.max(0L, Duration.between(readAt, Instant.now()).toSeconds());
    }

    String timeAgo() {
        return Names.timeAgo(secondsAgo());
    }

    /**
     * The key PageSet recognises the row by on a refresh, or null without an exact time: relative
     * ages shift between fetches. The block is added to the history key, so one action at two
     * blocks in the same second stays two rows.
     */
    String identity() {
        if (!hasExactTime()) {
            return null;
        }
        String key = Rows.identity(this);
        if (!hasLocation()) {
            return key;
        }
        return key + "@" + location.world() + ":" + location.x() + ":" + location.y() + ":" + location.z();
    }

    // Item.

    /** True when the server sent the item itself; such a stack is given without changes. */
    boolean hasDetail() {
        return detail != null && !detail.isEmpty();
    }

    /**
     * Never null: the server's item when it sent one, else the item named by the line with the
     * hover's enchantment lines put on it, else the empty stack (signs, chat, sessions).
     */
    ItemStack icon() {
        if (icon == null) {
            icon = buildIcon();
        }
        return icon;
    }

    private ItemStack buildIcon() {
        if (hasDetail()) {
            return detail;
        }
        if (entry.rawId() == null) {
            return ItemStack.EMPTY;
        }
        ItemStack base = Names.stack(entry.rawId());
        // A book keeps its enchantments as stored ones, the way the game holds them.
        return Enchantments.enrich(base, extraLines, base.getItem() == Items.ENCHANTED_BOOK);
    }

    /**
     * The server item's name, custom name included, else the localised name of the line's id
     * (which also names killed creatures), else empty.
     */
    Component displayName() {
        if (displayName == null) {
            if (hasDetail()) {
                displayName = detail.getHoverName();
            } else if (entry.rawId() != null) {
                displayName = Names.display(entry.rawId());
            } else {
                displayName = Component.empty();
            }
        }
        return displayName;
    }

    /** The text the item filter and the item sort use. */
    String searchName() {
        return displayName().getString();
    }

    boolean hasCustomName() {
        return hasDetail() && detail.has(DataComponents.CUSTOM_NAME);
    }

    /** Whether the item carries more than its id; the list marks such items. */
    boolean isRich() {
        return hasCustomName() || !enchantmentSummary().isEmpty()
                || (hasDetail() && detail.has(DataComponents.LORE));
    }

    /**
     * A short line of the item's enchantments: the hover's lines when there are any, else the
     * enchantments on the server's item. Empty when there are none.
     */
    String enchantmentSummary() {
        if (!extraLines.isEmpty()) {
            return String.join(", ", extraLines);
        }
        if (!hasDetail()) {
            return "";
        }
        // A book keeps its enchantments as stored ones.
        ItemEnchantments enchantments = detail.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        if (enchantments.isEmpty()) {
            enchantments = detail.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
        }
        List<String> names = new ArrayList<>();
        for (Holder<Enchantment> enchantment : enchantments.keySet()) {
            names.add(Enchantment.getFullname(enchantment, enchantments.getLevel(enchantment)).getString());
        }
        return String.join(", ", names);
    }

    /** The hover's extra lines, for the JSON export. */
    List<String> extraLines() {
        return extraLines;
    }
}
