/*
 * Converts a captured session tree into the Session2 model, node by node and depth first.
 * convertNode picks a conversion by the source node's type and memoises each result in nodeCache.
 * A node reached both as a tree child and as the source of an editable or validator transaction
 * therefore maps to one converted object. The cache lives as long as the converter, so one
 * instance reused across sessions returns nodes converted earlier.
 */
package com.solsavo.model;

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

public final class SessionConverter {

    /**
     * Keyed by source node; an entry is added before that node's children are converted.
     */
    private final Map<ModelNode, ModelNode2> nodeCache = new HashMap<>();

    public final @NonNull Session2 convertSession(@NonNull Session xkSession) {
        // Copies the creation time and converts each top-level child in order.
        var session2 = new Session2();
        session2.setWhenCreated(xkSession.getWhenCreated());
        for (final ModelNode xkNode : xkSession.getChildren()) {
            session2.addChild(convertNode(xkNode));
        }
        return session2;
    }

    private @NonNull ModelNode2 convertNode(final ModelNode xkNode) {
        // A cached node is returned as it is, without converting its children again.
        var existing = nodeCache.get(xkNode);
        if (existing != null) {
            return existing;
        }
        ModelNode2 node2;
        // The first matching type wins, and any other node type throws IllegalStateException.
        if (xkNode instanceof Host) {
            node2 = convertHost((Host) xkNode);
        } else if (xkNode instanceof Path) {
            node2 = convertPath((Path) xkNode);
        } else if (xkNode instanceof Transaction xkTransaction) {
            node2 = convertTransaction(xkTransaction);
        } else if (xkNode instanceof EditableTransaction) {
            node2 = convertEditableTransaction((EditableTransaction) xkNode);
        } else if (xkNode instanceof ValidatorTransaction) {
            node2 = convertValidatorTransaction((ValidatorTransaction) xkNode);
        } else {
            throw new IllegalStateException(
                String.format("Unsupported model node type: %s", xkNode.getClass().getName())
            );

        }
        // Stored before the children are converted, so a lookup of this node during that recursion
        // returns node2.
        nodeCache.put(xkNode, node2);
        for (ModelNode child : xkNode.getChildren()) {
            node2.addChild(convertNode(child));
        }
        return node2;
    }

    /**
     * The cast below throws ClassCastException if the source converts to something other than a
     * TransactionRecord.
     */
    private com.solsavo.validator.ValidatedTransaction convertValidatorTransaction(ValidatorTransaction xkValidatorTransaction) {
        var validatedTransaction = new com.solsavo.validator.ValidatedTransaction();
        validatedTransaction.setCompleted(xkValidatorTransaction.isComplete());
        validatedTransaction.setWarningCount(xkValidatorTransaction.getErrorCount());
        validatedTransaction.setWarnings(convertMessages(xkValidatorTransaction.getErrors()));
        validatedTransaction.setException(xkValidatorTransaction.getException());
        validatedTransaction.setCancelled(xkValidatorTransaction.isFailed());
        // Converted through the cache, so the validated transaction shares its TransactionRecord
        // with the tree.
        validatedTransaction.setTransaction((TransactionRecord) convertNode(xkValidatorTransaction.getSource()));
        validatedTransaction.setLabel(xkValidatorTransaction.getType());
        validatedTransaction.setInProgress(xkValidatorTransaction.isValid());
        validatedTransaction.setStatusCode(xkValidatorTransaction.getWarningCount());
        validatedTransaction.setErrors(convertMessages(xkValidatorTransaction.getWarnings()));
        return validatedTransaction;
    }

    private TransactionPair convertEditableTransaction(EditableTransaction xkEditable) {
        var tx2 = new TransactionPair();
        // Source and copy both go through the cache, so each reuses any record already converted
        // for that node. Either one throws ClassCastException unless it converts to a
        // TransactionRecord.
        var src2 = (TransactionRecord) convertNode(xkEditable.getSource());
        tx2.setSource(src2);
        var copy2 = (TransactionRecord) convertNode(xkEditable.getTransaction());
        tx2.setCopy(copy2);
        return tx2;
    }

    /**
     * Package-private; passes this converter to populateFrom, and convertNode caches the result
     * rather than this method.
     */
    final TransactionRecord convertTransaction(final Transaction xkTx) {
        var tx2 = new TransactionRecord();
        tx2.populateFrom(xkTx, this);
        return tx2;
    }

    private static PathNode convertPath(Path xkPath) {
        var resource = new PathNode();
        // Only the path name is copied.
        resource.setName(xkPath.getPathName());
        return resource;
    }

    private static Host2 convertHost(Host xkHost) {
        var h2 = new Host2();
        h2.setLocationPort(xkHost.getActualPort());
        h2.setHost(xkHost.getHostName());
        // Null Boolean values from the host become false.
        h2.setSecure(xkHost.getHttp2() != null ? xkHost.getHttp2() : false);
        h2.setPathName(xkHost.getPathName());
        h2.setPort(xkHost.getPort());
        h2.setProtocol(xkHost.getProtocol());
        h2.setTunnel(xkHost.getTunnel() != null ? xkHost.getTunnel() : false);
        return h2;
    }

    private static List<com.solsavo.validator.ValidatorMessage> convertMessages(List<ValidatorMessage> xkMessages) {
        final List<com.solsavo.validator.ValidatorMessage> converted = new ArrayList<>();
        // Builds a new list, so an empty input gives an empty list.
        for (final ValidatorMessage xkMessage : xkMessages) {
            var vm = new com.solsavo.validator.ValidatorMessage();
            vm.setColumn(xkMessage.getCol());
            vm.setContext(xkMessage.getContext());
            vm.setExplanation(xkMessage.getExplanation());
            vm.setLine(xkMessage.getLine());
            vm.setMessage(xkMessage.getMessage());
            vm.setMessageId(xkMessage.getMessageId());
            vm.setSource(xkMessage.getSource());
            // Only ERROR and WARNING map to a type; any other value leaves the message's type
            // unset.
            switch (xkMessage.getType()) {
                case ERROR -> vm.setType(com.solsavo.validator.ValidatorMessage.Type.ERROR);
                case WARNING -> vm.setType(com.solsavo.validator.ValidatorMessage.Type.WARNING);
            }
            converted.add(vm);
        }
        return converted;
    }

}
