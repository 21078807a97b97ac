/*
 * Copies a session tree from the proxy's model classes into this package's parallel node classes.
 * convertSession walks the session's top-level children, and convertNode recurses depth first: it
 * dispatches on the concrete node type to a per-type converter, then converts the node's children.
 * A per-instance cache maps each source node to its converted node, so a node reached twice yields
 * one shared target. An example is a transaction that is both a tree child and the source of an
 * editable or validator transaction. The cache is never cleared, so reusing a converter returns
 * the same targets for nodes it has already converted.
 */
package com.solsavo.model;

import com.solsavo.validator.ValidationTarget;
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

public final class ModelTreeConverter {

    /**
     * Maps each source node to its converted node; an entry is added after the node's own fields
     * are copied and before its children are walked.
     */
    private final Map<ModelNode, ModelNode2> nodeCache = new HashMap();

    public final @NonNull Session2 convertSession(@NonNull Session session) {
        Session2 target = new Session2();
        target.setCreatedTime(session.getWhenCreated());
        // Top-level children go through convertNode, so they share the cache with nodes reached by
        // nested references.
        for (ModelNode child : session.getChildren()) {
            target.addChild(convertNode(child));
        }
        return target;
    }

    private @NonNull ModelNode2 convertNode(ModelNode source) {

        // On a cache hit the existing target is returned and its children are not added again,
        // which prevents duplicate children under a shared node.
        ModelNode2 target = this.nodeCache.get(source);
        if (target != null) {
            return target;
        }

        // The first matching instanceof branch wins, so the order matters for any node that passes
        // more than one of these tests.
        if (source instanceof Host) {
            target = convertHost((Host) source);
        } else if (source instanceof Path) {
            target = convertPath((Path) source);
        } else if (source instanceof Transaction) {
            target = convertTransaction((Transaction) source);
        } else if (source instanceof EditableTransaction) {
            target = convertEditableTransaction((EditableTransaction) source);
        } else if (source instanceof ValidatorTransaction) {
            target = convertValidatorTransaction((ValidatorTransaction) source);
        } else {
            // Any other subtype fails the whole conversion instead of being skipped.
            throw new IllegalStateException("Unsupported model node type: " + source.getClass().getName());
        }

        // Because the node is cached before its children are walked, a descendant that leads back
        // to this source reuses this target instead of recursing again. Inner nodes that a
        // per-type converter converts are cached before this put.
        this.nodeCache.put(source, target);

        for (ModelNode child : source.getChildren()) {
            target.addChild(convertNode(child));
        }

        return target;
    }

    /**
     * Copies the validation outcome field by field. The validated transaction goes through
     * convertNode and is cast, so a source that does not convert to a TransactionRecord throws
     * ClassCastException.
     */
    private ValidationTarget convertValidatorTransaction(ValidatorTransaction source) {
        ValidationTarget target = new ValidationTarget();
        target.setComplete(source.isComplete());
        target.setErrorCount(source.getErrorCount());
        // Errors and warnings are each copied into a new list of message objects.
        target.setErrors(convertValidatorMessages(source.getErrors()));
        target.setException(source.getException());
        target.setFailed(source.isFailed());
        target.setSource((TransactionRecord) convertNode(source.getSource()));
        target.setType(source.getType());
        target.setValid(source.isValid());
        target.setWarningCount(source.getWarningCount());
        target.setWarnings(convertValidatorMessages(source.getWarnings()));
        return target;
    }

    /**
     * The original and the edited transaction both go through the cache, so the original may be
     * the same target that appears elsewhere in the tree.
     */
    private TransactionPair convertEditableTransaction(EditableTransaction source) {
        TransactionPair target = new TransactionPair();
        target.setOriginal((TransactionRecord) convertNode(source.getSource()));
        target.setReplacement((TransactionRecord) convertNode(source.getTransaction()));
        return target;
    }

    /**
     * Package-visible, and uncached when called directly; only calls made through convertNode
     * record the result. The new record fills its own fields from the source and is also handed
     * this converter.
     */
    final TransactionRecord convertTransaction(Transaction source) {
        TransactionRecord target = new TransactionRecord();
        target.populateFrom(source, this);
        return target;
    }

    private static PathNode convertPath(Path source) {
        PathNode target = new PathNode();
        target.setPathName(source.getPathName());
        return target;
    }

    private static Host2 convertHost(Host source) {
        Host2 target = new Host2();
        target.setResolvedPort(source.getActualPort());
        target.setHost(source.getHostName());
        // A null HTTP/2 flag becomes false, and the tunnel flag below is handled the same way.
        target.setHttp2(source.getHttp2() != null ? source.getHttp2().booleanValue() : false);
        target.setPathName(source.getPathName());
        target.setPort(source.getPort());
        target.setScheme(source.getProtocol());
        target.setTunnel(source.getTunnel() != null ? source.getTunnel().booleanValue() : false);
        return target;
    }

    /**
     * Builds a new list of this package's message type; an empty source gives an empty list.
     */
    private static List<com.solsavo.validator.ValidatorMessage> convertValidatorMessages(List<ValidatorMessage> source) {

        List<com.solsavo.validator.ValidatorMessage> target = new ArrayList();

        for (ValidatorMessage message : source) {

            com.solsavo.validator.ValidatorMessage targetMessage = new com.solsavo.validator.ValidatorMessage();
            targetMessage.setCol(message.getCol());
            targetMessage.setContext(message.getContext());
            targetMessage.setExplanation(message.getExplanation());
            targetMessage.setLine(message.getLine());
            targetMessage.setMessage(message.getMessage());
            targetMessage.setMessageId(message.getMessageId());
            targetMessage.setSource(message.getSource());

            // Only ERROR and WARNING are mapped; for any other type the setter is not called.
            switch (message.getType()) {
                case ERROR:
                    targetMessage.setType(com.solsavo.validator.ValidatorMessage.Type.ERROR);
                    break;
                case WARNING:
                    targetMessage.setType(com.solsavo.validator.ValidatorMessage.Type.WARNING);
                    break;
                default:
                    break;
            }

            target.add(targetMessage);
        }

        return target;
    }

}
