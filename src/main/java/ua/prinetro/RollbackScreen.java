package ua.prinetro;

import net.minecraft.client.gui.screens.Screen;

/**
 * The "rollback" panel, a thin shell over {@link FilterCommandScreen}. It changes the world, so
 * Run asks twice, and Preview sends the command with {@code #preview} to show the change first.
 */
public final class RollbackScreen extends FilterCommandScreen {

    public RollbackScreen(Screen parent) {
        // The same key titleKey returns.
        super(parent, "cpg.commands.rollback.title");
    }

    @Override protected String verb() { return "rollback"; }
    @Override protected String titleKey() { return "cpg.commands.rollback.title"; }
    @Override protected String summaryKey() { return "cpg.commands.rollback.summary"; }
    @Override protected String runKey() { return "cpg.commands.rollback.run"; }
    @Override protected String confirmKey() { return "cpg.commands.rollback.confirm"; }
    @Override protected boolean hasPreview() { return true; }
}
