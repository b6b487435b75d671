package com.evveren.connection;

import com.fendafen.object.XString;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Unbounded blocking queue that accepts only messages of its listed types.
 */
final class ServerMessageQueue {
    
    XString name = new XString();
    private final BlockingQueue<XString> messages = new LinkedBlockingQueue<>();
    private final Set<String> types;
    
    ServerMessageQueue(String... types) {
        // Duplicate types collapse in the set. HashSet order is not defined, so types "QS","QH"
        // may name the queue "QS|QH" or "QH|QS".
        final Set<String> temp = new HashSet<>(Arrays.asList(types));
        this.types = Collections.unmodifiableSet(temp);
        this.types.forEach((type) -> {
            name = name.append(!name.isEmpty() ? "|" : "", type);
        });
    }

    /**
     * Puts message in queue
     * @param type message type
     * @param message message
     * @return true if message is added, otherwise false
     */
    public boolean put(XString type, XString message) {
        // An empty type set accepts every message. When the set is not empty, type must be
        // non-null.
        return (types.isEmpty() || types.contains(type.toString())) && messages.offer(message);
    }

    public XString get() throws InterruptedException {
        // Blocks until a message is available.
        return messages.take();
    }

    void clear() {
        messages.clear();
    }
    
    int size() {
        return messages.size();
    }

    /**
     * Drops queued messages except those with a QS, QH, QOM, QO or NS header
     * @return size of queue after reset
     */
    public int reset() {
        messages.removeIf((message) -> {
                // Headers are compared on the first three characters, so two-letter headers need
                // their trailing space; "QOM" has none.
                String header = message.cut(0, 3).getNative();
                return !"QS ".equals(header) && !"QH ".equals(header) && 
                       !"QOM".equals(header) && !"QO ".equals(header) && 
                       !"NS ".equals(header);
            });
        return size();
    }
    
}
