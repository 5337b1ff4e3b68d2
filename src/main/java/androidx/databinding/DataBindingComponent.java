package androidx.databinding;

/**
 * The data-binding component interface that the data-binding compiler generates into every app
 * that uses data binding; it declares a getter per class that holds instance binding adapters.
 * The app declares no such adapters, so the interface is empty (as the generated one would be).
 */
public interface DataBindingComponent {
}
