package config;

/**
 * The settings configuration that SettingsPresenter, as an observer, receives in onNext and keeps.
 */
public class Config2 {
}
