// Stand-in for the device's AndroidKeyStore (part of a device, not rebuilt here): a provider
// named "AndroidKeyStore" whose RSA KeyPairGenerator takes a KeyPairGeneratorSpec, makes the pair
// with the JDK and keeps it in memory under the spec's alias with a self-signed certificate, and
// whose KeyStore answers for the kept pairs. A device installs it at boot; here the start and the
// tests install it with Security.addProvider.
package devicekeystore;

import android.security.KeyPairGeneratorSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Keeps generated pairs only in a static in-memory map shared by every store instance, so, unlike
 * the device store, nothing outlasts the process and the private key it hands back is a plain JDK
 * key whose encoded bytes can be read.
 */
public class AndroidKeyStoreProvider extends Provider {

    private static final Map<String, Entry> entries = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "Stand-in for the device's AndroidKeyStore");
        put("KeyStore.AndroidKeyStore", StoreSpi.class.getName());
        put("KeyPairGenerator.RSA", RsaGeneratorSpi.class.getName());
    }

    private static final class Entry {
        final KeyPair keyPair;
        final Certificate certificate;

        Entry(KeyPair keyPair, Certificate certificate) {
            this.keyPair = keyPair;
            this.certificate = certificate;
        }
    }

    public static class RsaGeneratorSpi extends KeyPairGeneratorSpi {
        private KeyPairGeneratorSpec spec;

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyPairGeneratorSpec)) {
                throw new InvalidAlgorithmParameterException("a KeyPairGeneratorSpec is needed");
            }
            spec = (KeyPairGeneratorSpec) params;
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("the AndroidKeyStore takes a KeyPairGeneratorSpec");
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : 2048);
                KeyPair keyPair = generator.generateKeyPair();
                Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                        new JcaX509v3CertificateBuilder(spec.getSubjectDN(), spec.getSerialNumber(),
                                spec.getStartDate(), spec.getEndDate(), spec.getSubjectDN(), keyPair.getPublic())
                                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
                entries.put(spec.getKeystoreAlias(), new Entry(keyPair, certificate));
                return keyPair;
            } catch (Exception e) {
                throw new IllegalStateException("cannot generate the key pair", e);
            }
        }
    }

    public static class StoreSpi extends KeyStoreSpi {
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(entries.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return entries.containsKey(alias);
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            Entry entry = entries.get(alias);
            return entry == null ? null : entry.keyPair.getPrivate();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Entry entry = entries.get(alias);
            return entry == null ? null : entry.certificate;
        }

        @Override
        public int engineSize() {
            return entries.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return entries.containsKey(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            // The device store gives the certificate chain of a key entry here, while this stub
            // throws.
            throw new UnsupportedOperationException("not on this stand-in");
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // The device store reports when an entry was made, while this stub throws.
            throw new UnsupportedOperationException("not on this stand-in");
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException("not on this stand-in");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("not on this stand-in");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("not on this stand-in");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            // The device store removes the alias, while this stub throws and keeps the entry.
            throw new UnsupportedOperationException("not on this stand-in");
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            throw new UnsupportedOperationException("not on this stand-in");
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("not on this stand-in");
        }
    }
}
