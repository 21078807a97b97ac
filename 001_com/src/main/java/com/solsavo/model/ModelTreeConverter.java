/*
 * Rebuilds a captured session's node tree as a parallel tree of this package's own node types.
 * convertSession hands each top-level child to convertNode. convertNode returns an earlier result
 * from a cache when the same source node is met again; otherwise it picks a converter by the
 * node's runtime type and then recurses into the node's children. The cache lives on the instance,
 * so a node reached twice within one converter maps to one converted object. An example is a
 * transaction that is also the source of a validation or edit pair.
 */
package com.solsavo.model;

import com.solsavo.validator.ValidationTransaction;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.validator.ValidatorMessage;
import com.xk72.charles.validator.ValidatorTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Converts a Charles session and its model node tree into the equivalent model node data structures.
 */
public final class ModelTreeConverter {

    /**
     * Maps each source node to the node built for it, for as long as this converter instance is
     * used; a new converter starts with an empty map.
     */
    private final Map<ModelNode, ModelNode2> nodeCache = new HashMap<>();

    public final @NonNull Session2 convertSession(@NonNull final Session session) {
        Session2 s;
        (s = new Session2()).setStartTime(session.getWhenCreated());
        // Only top-level children are added to the session directly; deeper nodes are attached by
        // convertNode's own recursion.
        for (ModelNode child : session.getChildren()) {
            s.addNode(convertNode(child));
        }

        return s;
    }

    private @NonNull ModelNode2 convertNode(ModelNode node) {
        ModelNode2 m;
        // A hit returns the object already built for this node, so a node reached from two places
        // yields one converted node.
        if ((m = nodeCache.get(node)) != null) {
            return m;
        }

        // The type checks run in this order and the first match wins; a node of any other type
        // throws IllegalStateException naming its class.
        if (node instanceof Host) {
            m = convertHost((Host)node);
        } else if (node instanceof Path) {
            m = convertPath((Path)node);
        } else if (node instanceof Transaction) {
            m = convertTransaction((Transaction)node);
        } else if (node instanceof EditableTransaction) {
            m = convertEditableTransaction((EditableTransaction)node);
        } else if (node instanceof ValidatorTransaction) {
            m = convertValidatorTransaction((ValidatorTransaction)node);
        } else {
            throw new IllegalStateException("Unsupported model node type: " + node.getClass().getName());
        }

        // The node is cached before its children are converted, so a child that leads back to this
        // node gets this object instead of recursing into it again.
        nodeCache.put(node, m);

        for (ModelNode child : node.getChildren()) {
            m.addChild(convertNode(child));
        }

        return m;
    }

    private ValidationTransaction convertValidatorTransaction(ValidatorTransaction t) {
        ValidationTransaction v;
        (v = new ValidationTransaction()).setComplete(t.isComplete());
        v.setErrorCount(t.getErrorCount());
        // Errors and warnings each go through the message converter and become separate new lists.
        v.setErrors(convertValidatorMessages(t.getErrors()));
        v.setException(t.getException());
        v.setFailed(t.isFailed());
        // The source goes through convertNode, so it reuses the cached exchange when that
        // transaction was already converted; the result is cast to RecordedExchange.
        v.setTransaction((RecordedExchange)convertNode((ModelNode)t.getSource()));
        v.setType(t.getType());
        v.setValid(t.isValid());
        v.setWarningCount(t.getWarningCount());
        v.setWarnings(convertValidatorMessages(t.getWarnings()));
        return v;
    }

    /**
     * Converts both the source and the transaction through convertNode and stores them as the
     * request and response of the pair.
     */
    private TransactionPair convertEditableTransaction(EditableTransaction t) {
        TransactionPair t2;
        (t2 = new TransactionPair()).setRequest((RecordedExchange)convertNode((ModelNode)t.getSource()));
        t2.setResponse((RecordedExchange)convertNode((ModelNode)t.getTransaction()));
        return t2;
    }

    /**
     * Package-private; hands this converter itself to populateFrom together with the transaction.
     */
    final RecordedExchange convertTransaction(Transaction t) {
        RecordedExchange r;
        (r = new RecordedExchange()).populateFrom(t, this);
        return r;
    }

    private static Path2 convertPath(Path path) {
        Path2 p;
        (p = new Path2()).setName(path.getPathName());
        return p;
    }

    private static Host2 convertHost(Host host) {
        Host2 h;
        (h = new Host2()).setLocationPort(host.getActualPort());
        h.setHost(host.getHostName());
        // A null HTTP/2 or tunnel flag on the host is stored as false.
        h.setHttp2(host.getHttp2() != null ? host.getHttp2().booleanValue() : false);
        h.setPathName(host.getPathName());
        h.setPort(host.getPort());
        h.setScheme(host.getProtocol());
        h.setTunnel(host.getTunnel() != null ? host.getTunnel().booleanValue() : false);
        return h;
    }

    /**
     * Builds a new list with one converted message per input message, in input order, copying
     * position, text, id and source fields and mapping ERROR and WARNING to this package's own
     * type enum.
     */
    private static List<com.solsavo.validator.ValidatorMessage> convertValidatorMessages(List<ValidatorMessage> messages) {
        List<com.solsavo.validator.ValidatorMessage> warnings = new ArrayList<>();
        for (ValidatorMessage m : messages) {
            com.solsavo.validator.ValidatorMessage w = new com.solsavo.validator.ValidatorMessage();
            w.setColumn(m.getCol());
            w.setContext(m.getContext());
            w.setExplanation(m.getExplanation());
            w.setLine(m.getLine());
            w.setMessage(m.getMessage());
            w.setMessageId(m.getMessageId());
            w.setSource(m.getSource());
            switch (m.getType()) {
                case ERROR:
                    w.setType(com.solsavo.validator.ValidatorMessage.Type.ERROR);
                    break;
                case WARNING:
                    w.setType(com.solsavo.validator.ValidatorMessage.Type.WARNING);
                    break;
            }
            warnings.add(w);
        }
        return warnings;
    }
}
