// Stands in for the maker's adapter framework: the wrapper an adapter keeps for each row's data.
package recycler;

public class ReadNoteItem {

    private final Object data;

    public ReadNoteItem(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
