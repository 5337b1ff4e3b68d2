package app.ads;

/**
 * Интерфейс для получения значения настройки.
 */
public interface SettingSink {

    /**
     * The enabled flag is set separately from the value held through getValue and setValue.
     */
    void setEnabled(boolean value);

    /**
     * Получить значение настройки.
     */
    int getValue();

    /**
     * Установить значение настройки (параметра).
     *
     * @param value значение
     */
    void setValue(int value);
}
