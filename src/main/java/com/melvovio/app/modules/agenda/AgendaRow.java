package com.melvovio.app.modules.agenda;

/**
 * One entry of the alphabetical index: the letter (text), the index in the loaded session list of
 * the first session under it (item), and whether it is drawn bold.
 */
public class AgendaRow {
    public int item;
    public String text;
    public boolean bold;

    public AgendaRow(int item, String text, boolean bold) {
        this.item = item;
        this.text = text;
        this.bold = bold;
    }
}
