/**
 * Wraps one package-visible int, which the constructor overwrites.
 */
public final class Counter {
    int value=1;
    
    public Counter(int value){
        this.value = value;
    }
}
