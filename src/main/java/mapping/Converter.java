package mapping;

/**
 * Maps one value to another, e.g. a platform name to its numeric code (PlatformMapper).
 */
public interface Converter<From, To> {
    To convert(From from);
}
