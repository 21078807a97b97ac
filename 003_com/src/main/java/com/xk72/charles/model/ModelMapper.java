/*
 * Converts a session tree built from the second model's node types into the deprecated classes
 * here, returning a new Session with the same creation time. convertNode dispatches on each node's
 * runtime type, builds the matching object, then recurses into its children and attaches each
 * result with addChild. The converted map is shared by every call on one mapper, so each source
 * node yields one result object however often it is reached, whether as a child or as a
 * transaction inside a pair or validation. The mapper itself is also handed to
 * Transaction.populate.
 */
package com.xk72.charles.model;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.Host2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.PathNode;
import com.solsavo.model.Session2;
import com.solsavo.model.TransactionPair;
import com.solsavo.validator.ValidatedTransaction;
import com.xk72.charles.validator.ValidatorMessage;
import com.xk72.charles.validator.ValidatorTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;

public class
ModelMapper
{
    /**
     * Keyed by the source node, so lookups use its equals and hashCode; reusing a mapper for a
     * second session returns earlier results for nodes it has already seen.
     */
    private final Map<ModelNode2, ModelNode> converted = new HashMap<>();
    
    public final Session
    convertSession(
        Session2 session)
    {
        Session s = new Session();
        s.setWhenCreated(session.getWhenCreated());
        for (ModelNode2 hostNode : session.getChildren())
        {
            s.addChild(convertNode(hostNode));
        }
        return s;
    }


    private @NonNull ModelNode
    convertNode(ModelNode2 node)
    {
        ModelNode converted;
        // A cached result is returned as it is, without converting its children again.
        if ((converted = this.converted.get(node)) != null)
        {
            return converted; 
        }
        else
        {
            if (node instanceof Host2)
            {
                converted = convertHost((Host2) node);
            }
            else if (node instanceof PathNode)
            {
                converted = convertPath((PathNode) node);
            }
            else if (node instanceof TransactionRecord)
            {
                final TransactionRecord t = (TransactionRecord)node;
                converted = convertTransaction(t);
            }
            else if (node instanceof TransactionPair)
            {
                converted = convertEditableTransaction((TransactionPair) node);
            }
            else if (node instanceof ValidatedTransaction)
            {
                converted = convertValidatedTransaction((ValidatedTransaction)node);
            }
            else
            {
                // Any node type outside these five makes the whole conversion fail.
                throw new IllegalStateException("Unsupported model node type: " + node.getClass().getName());
            }
            // Cached before the children are converted, so a child chain that leads back to this
            // node gets this same object instead of recursing without end.
            this.converted.put(node, converted);
            
            for (ModelNode2 child : node.getChildren())
            {
                converted.addChild(convertNode(child));
            }
        }
        return converted;
    }

    private ValidatorTransaction
    convertValidatedTransaction(ValidatedTransaction n)
    {
        final ValidatorTransaction vt = new ValidatorTransaction();

        vt.setComplete(n.isCompleted());
        vt.setErrorCount(n.getWarningCount());
        vt.setErrors(convertValidatorMessages(n.getWarnings()));    
        vt.setException(n.getException());
        vt.setFailed(n.isCancelled());
        // Converted through convertNode, so this is the same object used wherever that transaction
        // also appears in the tree.
        vt.setSource((Transaction) convertNode(n.getTransaction()));
        vt.setType(n.getLabel());
        vt.setValid(n.isInProgress());
        vt.setWarningCount(n.getStatusCode());
        vt.setWarnings(convertValidatorMessages(n.getErrors()));

        return vt;
    }

    private EditableTransaction
    convertEditableTransaction(TransactionPair n)
    {
        final EditableTransaction et = new EditableTransaction();
        // Both sides go through the cache; setTransaction also makes this pair the copy's parent.
        et.setSource((Transaction) convertNode(n.getTransaction()));
        et.setTransaction((Transaction) convertNode(n.getCopy()));
        return et;
    }

    final Transaction
    convertTransaction(final TransactionRecord t)
    {
        Transaction txn = new Transaction();
        txn.populate(t, this);
        return txn;
    }

    private static Path
    convertPath(PathNode n)
    {
        // Only the name is copied; parent and children are set afterwards by convertNode.
        Path path = new Path();
        path.setPathName(n.getName());
        return path;
    }

    private static Host 
    convertHost(Host2 n)
    {
        Host h = new Host();
        h.setActualPort(n.getLocationPort());
        h.setHostName(n.getHost());
        h.setHttp2(n.isSecure());
        h.setPathName(n.getName());
        h.setPort(n.getPort());
        h.setProtocol(n.getProtocol());
        h.setTunnel(n.isTunnel());
        
        return h;
    }
    
    private static List<ValidatorMessage> 
    convertValidatorMessages(List<com.solsavo.validator.ValidatorMessage> messages)
    {
        // A new list is built on each call; an empty input gives an empty list.
        final List<ValidatorMessage> vms = new ArrayList<>();
        for (com.solsavo.validator.ValidatorMessage message : messages)
        {
            final ValidatorMessage vm = new ValidatorMessage();
            vm.setCol(message.getColumn());
            vm.setContext(message.getContext());
            vm.setExplanation(message.getExplanation());
            vm.setLine(message.getLine());
            vm.setMessage(message.getMessage());
            vm.setMessageId(message.getMessageId());
            vm.setSource(message.getSource());
            // For types other than ERROR and WARNING, setType is not called.
            switch (message.getType())
            {
                case ERROR:
                    vm.setType(ValidatorMessage.Type.ERROR);
                    break;
                case WARNING:
                    vm.setType(ValidatorMessage.Type.WARNING);
                    break;
                default:
                    break;
            }
            
            vms.add(vm);
        }
        return vms;
    }
}
