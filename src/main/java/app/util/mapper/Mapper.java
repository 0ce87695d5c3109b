package app.util.mapper;

/**
 * Declares no methods; P and R only tag the implementing class.
 */
public interface Mapper<P, R> {
}
