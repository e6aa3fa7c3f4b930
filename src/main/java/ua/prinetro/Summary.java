package ua.prinetro;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Folds result rows into groups by player, item or action, with per-group totals, and orders those
 * groups by a chosen column.
 */
public final class Summary {

    private Summary() {
    }

    /** The grouping rows can be broken down by, carrying its own column label. */
    public enum GroupBy {
        PLAYER("by_player"), ITEM("by_item"), ACTION("by_action");

        /** Translation-key suffix under {@code cpg.group.*}. */
        private final String key;

        GroupBy(String key) {
            this.key = key;
        }

        /** The word for the group column, in the language chosen for the UI. */
        public String columnLabel() {
            return Lang.str("cpg.group." + key);
        }
    }

    /** One group of a {@link GroupBy}: its totals, and something to render it with. */
    public record Group(String key, Component label, ItemStack icon, String head, boolean container, int actions,
                 int added, int removed) {
        /**
         * Negative when more was removed than added.
         */
        public int net() {
            return added - removed;
        }
    }

    /** Mutable accumulator - carries a head only where there is one, and an icon only where there is a block stack. */
    private static final class Tally {
        Component label;
        ItemStack icon = ItemStack.EMPTY;
        String head;
        boolean container;
        int actions;
        int added;
        int removed;
    }

    /** Fold a page's rows into groups, keeping the order each group was first seen in. */
    public static List<Group> build(List<Row> rows, GroupBy by) {
        // Insertion order is first-seen order, so groups come out in the order their first row
        // appears on the page until sort is called.
        Map<String, Tally> tallies = new LinkedHashMap<>();
        for (Row row : rows) {
            LogEntry entry = row.entry();
            String key = switch (by) {
                case PLAYER -> entry.cleanActor();
                // Signs all share one empty key rather than being grouped by id.
                case ITEM -> entry.isSign() ? "" : String.valueOf(entry.rawId());
                case ACTION -> entry.verb();
            };
            Tally tally = tallies.computeIfAbsent(key, ignored -> new Tally());

            // Only a group's first row sets its label, icon, head and container flag; later rows
            // add to its totals only.
            if (tally.label == null) {
                switch (by) {
                    case PLAYER -> {
                        tally.label = entry.isCreature() ? Names.display(entry.cleanActor())
                                : Component.literal(entry.cleanActor());
                        tally.head = entry.cleanActor();
                        tally.container = entry.isContainer();
                    }
                    case ITEM -> {
                        tally.label = row.displayName();
                        tally.icon = row.icon();
                    }
                    case ACTION -> tally.label = Component.literal(Names.verb(entry.verb()));
                }
            }
            // actions counts rows, while added and removed sum each row's count. For example, rows
            // of +3 and -5 in one group give actions 2, added 3, removed 5, net -2.
            tally.actions++;
            if (entry.added()) {
                tally.added += entry.count();
            } else {
                tally.removed += entry.count();
            }
        }
        // Returned as a mutable list, because sort reorders it in place.
        List<Group> groups = new java.util.ArrayList<>(tallies.size());
        for (Map.Entry<String, Tally> entry : tallies.entrySet()) {
            Tally tally = entry.getValue();
            groups.add(new Group(entry.getKey(), tally.label, tally.icon, tally.head, tally.container,
                    tally.actions, tally.added, tally.removed));
        }
        return groups;
    }

    /** Which column the breakdown is ordered by. */
    public enum Sort {
        KEY("group"), ACTIONS("actions"), ADDED("added"), REMOVED("removed"), NET("net");

        /** Translation-key suffix under {@code cpg.column.*} - the same word the column header prints. */
        private final String key;

        Sort(String key) {
            this.key = key;
        }

        /** The word for the column, in the language chosen for the UI. */
        public String label() {
            return Lang.str("cpg.column." + key);
        }
    }

    /** Order the groups by a column, ascending or descending; the group column sorts by label, ignoring case. */
    public static void sort(List<Group> groups, Sort column, boolean descending) {
        Comparator<Group> comparator = switch (column) {
            // Groups sort by the text they show, not by their grouping key.
            case KEY -> Comparator.comparing(group -> group.label().getString(), String.CASE_INSENSITIVE_ORDER);
            case ACTIONS -> Comparator.comparingInt(Group::actions);
            case ADDED -> Comparator.comparingInt(Group::added);
            case REMOVED -> Comparator.comparingInt(Group::removed);
            case NET -> Comparator.comparingInt(Group::net);
        };
        // List.sort is stable, and reversing the comparator still treats ties as equal. Tied
        // groups therefore keep their first-seen order in both directions.
        groups.sort(descending ? comparator.reversed() : comparator);
    }
}
