package ua.prinetro;

/** A page number with its label. */
record Slot(int page, String label) {}
