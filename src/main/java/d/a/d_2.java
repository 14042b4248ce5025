package d.a;

import androidx.activity.OnBackPressedDispatcher;

import d.o.o;

/**
 * Implementers must return an OnBackPressedDispatcher from a().
 */
public interface d_2 extends o {
    OnBackPressedDispatcher a();
}
