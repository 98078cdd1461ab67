// Stand-in for the framework's data item: only named by JexBatchResultMessage.
package jex.data.item;

public class DataItem {
}
