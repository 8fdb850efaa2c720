package android.databinding;

/** Written by hand as the data-binding compiler (library 1.3.1) would emit it: this app declares no instance binding adapters. */
public interface DataBindingComponent {
}
