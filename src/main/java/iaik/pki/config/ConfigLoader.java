package iaik.pki.config;

import iaik.logging.TransactionId;
import iaik.pki.PKIConfiguration;

import java.io.InputStream;

/**
 * Reads a PKI configuration from a stream.
 */
public interface ConfigLoader {

    /** Returns the type of configuration this loader reads, e.g. "xml". */
    String getType();

    /** Reads the configuration from the given stream. */
    PKIConfiguration getPKIConfiguration(TransactionId tid, InputStream inputStream) throws ParserException;
}
