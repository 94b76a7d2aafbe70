/*
 * Labels and current pick of one radio group; ListChoiceDialog preselects from selectedIndex and
 * writes the confirmed pick back into it.
 */
package app.cache;

/** One single-choice group of a ListChoiceDialog: its labels and the picked index. */
public class ChoiceOption {
    public int selectedIndex;
    public final String[] labels;

    public ChoiceOption(int selectedIndex, String[] labels) {
        this.selectedIndex = selectedIndex;
        this.labels = labels;
    }
}
