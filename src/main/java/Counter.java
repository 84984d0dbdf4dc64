public final class Counter {
    int ts=1;
    
    public Counter(int value){
    }
}
