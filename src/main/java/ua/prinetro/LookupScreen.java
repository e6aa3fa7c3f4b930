package ua.prinetro;

import net.minecraft.client.gui.screens.Screen;

/** The CoreProtect "lookup" panel, a thin shell over {@link FilterCommandScreen}. */
public final class LookupScreen extends FilterCommandScreen {

    public LookupScreen(Screen parent) {
        // The same key titleKey returns.
        super(parent, "cpg.commands.lookup.title");
    }

    @Override protected String verb() { return "lookup"; }
    @Override protected String titleKey() { return "cpg.commands.lookup.title"; }
    @Override protected String summaryKey() { return "cpg.commands.lookup.summary"; }
    @Override protected String runKey() { return "cpg.commands.lookup.run"; }
    @Override protected String confirmKey() { return null; }  // no confirmation step.
}
