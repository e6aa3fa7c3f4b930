package ua.prinetro;

import net.minecraft.client.gui.screens.Screen;

/**
 * The "restore" panel, a thin shell over {@link FilterCommandScreen}. It changes the world, so
 * Run asks twice, and Preview sends the command with {@code #preview} to show the change first.
 */
public final class RestoreScreen extends FilterCommandScreen {

    public RestoreScreen(Screen parent) {
        // The same key titleKey returns.
        super(parent, "cpg.commands.restore.title");
    }

    @Override protected String verb() { return "restore"; }
    @Override protected String titleKey() { return "cpg.commands.restore.title"; }
    @Override protected String summaryKey() { return "cpg.commands.restore.summary"; }
    @Override protected String runKey() { return "cpg.commands.restore.run"; }
    @Override protected String confirmKey() { return "cpg.commands.restore.confirm"; }
    @Override protected boolean hasPreview() { return true; }
}
