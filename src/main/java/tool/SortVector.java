package tool;

public class SortVector {
}
