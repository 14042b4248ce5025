/*
 * Marker interface that adds nothing beyond what it inherits from BaseComponent.
 */
package app.base;

public interface AppComponent extends BaseComponent {
}
