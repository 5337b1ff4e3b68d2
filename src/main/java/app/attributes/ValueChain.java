/*
 * Holds one mutable value: transform replaces it in place and returns the same chain so steps run
 * in call order, and consume passes the current value on unchanged.
 */
package app.attributes;

public class ValueChain {
    private Object value;

    private ValueChain(Object value2) {
        this.value = value2;
    }

    public static ValueChain of(Object value2) {
        return new ValueChain(value2);
    }

    public ValueChain transform(ed.a_2 transformer) {
        this.value = transformer.apply(this.value);
        return this;
    }

    public void consume(fd.a_2 consumer) {
        consumer.apply(this.value);
    }

    public Object getValue() {
        return this.value;
    }
}
