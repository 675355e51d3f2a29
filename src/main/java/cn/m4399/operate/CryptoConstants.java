package cn.m4399.operate;

/**
 * The platform's public key, which {@link MessageCodec} encrypts its AES keys with. The platform's
 * own key can't be had here: this is the stand-in platform's (X.509, Base64); the stand-in holds
 * its private half.
 */
final class CryptoConstants {
    /**
     * This must be the counterpart of the private key on the receiving side, or the encrypted AES
     * keys can't be read.
     */
    static final String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvwsOPYbbN4vPo1YY7QG6OUlIL3Vgyu5g20wEnjaxpdo1KCMeYtpZp26D8K4xyv4UgtrcZMFhuXi/FtX83V0nmpE5OS3dcT7MEQUqbGPexkWClEsDEv0cTKG4s3KOXZrHzSnZ3Puk4JZXpcWJOUGQnCMeWrxLO/9t9AKHcMma0Yye+21Gxk8tpfJuCCBRIgSM7kaT+I5ghxOptaMzZlHMODW7Goa+A3mU9ub+iemuWN0jArLtBxAiboxLhZtVtsv03F0gKKIZS4yJ9iOK/aH0BY1BLRBc238dUHAmwMvpBv+muvKaAovv0Xi8bruzZR6vib9rdmTujpsVmLg492XxmwIDAQAB";
}
