package app.base;

public interface BaseComponent {
}
