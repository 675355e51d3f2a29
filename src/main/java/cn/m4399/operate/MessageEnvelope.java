package cn.m4399.operate;

/**
 * A message as {@link MessageCodec} packs it: its envelope and its body.
 */
public final class MessageEnvelope {
    /**
     * Both parts are fixed at construction.
     */
    public final String envelop;
    public final String body;

    public MessageEnvelope(String envelop, String body) {
        this.envelop = envelop;
        this.body = body;
    }
}
