/*
 * Turns a Session2 tree into Session, Host, Path, Transaction, EditableTransaction and
 * ValidatorTransaction objects by walking it depth first from buildSession through buildNode,
 * which picks a builder by the node's runtime type. The two fields are shared across every call:
 * nodeCache makes each source node convert to one object, and attachedNodes decides which parent
 * receives it. Transactions referenced as sources are converted through the same cache, so they
 * resolve to the same objects that are placed in the tree.
 */
package com.xk72.charles.model;

import com.solsavo.model.Host2;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.Path2;
import com.solsavo.model.RecordedExchange;
import com.solsavo.model.Session2;
import com.solsavo.model.TransactionPair;
import com.solsavo.validator.ValidationTransaction;
import com.xk72.charles.validator.ValidatorMessage;
import com.xk72.charles.validator.ValidatorTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Converts a Session2 tree into the older model. The cache lives as long as the converter, so a
 * later session holding the same nodes gets the same converted objects back; one already placed
 * under a parent is not placed again, as a node has only one parent.
 */
public class ModelTreeConverter {

	/**
	 * Keyed by source node, so ModelNode2 equality decides reuse; entries are only ever added,
	 * never removed, while the converter lives.
	 */
	private final Map<ModelNode2, ModelNode> nodeCache = new HashMap<>();

	/**
	 * Source nodes whose converted object has already been placed under a parent.
	 */
	private final Set<ModelNode2> attachedNodes = new HashSet<>();

	/**
	 * Only children not yet attached anywhere are converted and added, and the start time becomes
	 * the creation time. Example: if a Host was attached by an earlier buildSession call, a second
	 * session listing it gets no copy of it.
	 */
	public final Session buildSession(final Session2 session) {
		final Session sessionNode = new Session();
		sessionNode.setWhenCreated(session.getStartTime2());
		for (final ModelNode2 child : session.getChildren()) {
			if (this.attachedNodes.add(child)) {
				sessionNode.addChild(buildNode(child));
			}
		}
		return sessionNode;
	}

	/**
	 * Returns the cached object when the node was seen before; otherwise it builds the object,
	 * caches it, then recurses into the children. A child already attached elsewhere is skipped,
	 * so the first encounter in depth-first order decides its parent.
	 */
	private @NonNull ModelNode buildNode(@NonNull final ModelNode2 node) {
		final ModelNode cached = this.nodeCache.get(node);
		if (cached != null) {
			return cached;
		}
		// build node and add to cache before building children
		final ModelNode converted;
		if (node instanceof Host2) {
			converted = buildHost((Host2) node);
		} else if (node instanceof Path2) {
			converted = buildPath((Path2) node);
		} else if (node instanceof RecordedExchange) {
			converted = buildTransaction((RecordedExchange) node);
		} else if (node instanceof TransactionPair) {
			converted = buildEditableTransaction((TransactionPair) node);
		} else if (node instanceof ValidationTransaction) {
			converted = buildValidatorTransaction((ValidationTransaction) node);
		} else {
			// Nothing is cached for an unsupported node, but ancestors already converted stay in
			// the cache, and this node is already in the attached set.
			throw new IllegalStateException("Unsupported model node type: " + node.getClass().getName());
		}
		this.nodeCache.put(node, converted);
		for (final ModelNode2 child : node.getChildren()) {
			if (this.attachedNodes.add(child)) {
				converted.addChild(buildNode(child));
			}
		}
		return converted;
	}

	@NonNull
	private ValidatorTransaction buildValidatorTransaction(@NonNull final ValidationTransaction validationTransaction) {
		final ValidatorTransaction transaction = new ValidatorTransaction();
		transaction.setComplete(validationTransaction.isChanged());
		transaction.setErrorCount(validationTransaction.getErrorCount());
		transaction.setErrors(buildValidatorMessages(validationTransaction.getErrors()));
		transaction.setException(validationTransaction.getException());
		transaction.setFailed(validationTransaction.isChecked());
		// The source goes through buildNode but is not marked attached, so if it also appears as a
		// child elsewhere it is still placed there, as the same instance.
		transaction.setSource((Transaction) buildNode((ModelNode2) validationTransaction.getSource()));
		transaction.setType(validationTransaction.getLabel());
		transaction.setValid(validationTransaction.isValid());
		transaction.setWarningCount(validationTransaction.getWarningCount());
		transaction.setWarnings(buildValidatorMessages(validationTransaction.getWarnings()));
		return transaction;
	}

	@NonNull
	private EditableTransaction buildEditableTransaction(@NonNull final TransactionPair transactionPair) {
		final EditableTransaction editableTransaction = new EditableTransaction();
		editableTransaction.setSource((Transaction) buildNode((ModelNode2) transactionPair.getSource()));
		editableTransaction.setTransaction((Transaction) buildNode((ModelNode2) transactionPair.getTransaction()));
		return editableTransaction;
	}

	@NonNull
	final Transaction buildTransaction(@NonNull final RecordedExchange exchange) {
		final Transaction transaction = new Transaction();
		transaction.populate(exchange, this);
		return transaction;
	}

	@NonNull
	private static Path buildPath(@NonNull final Path2 path) {
		final Path pathNode = new Path();
		pathNode.setPathName(path.getName());
		return pathNode;
	}

	@NonNull
	private static Host buildHost(@NonNull final Host2 host) {
		final Host hostNode = new Host();
		hostNode.setActualPort(host.getLocationPort());
		hostNode.setHostName(host.getHostName());
		hostNode.setHttp2(host.isSecure());
		hostNode.setPathName(host.getName());
		hostNode.setPort(host.getPort());
		hostNode.setProtocol(host.getScheme());
		hostNode.setTunnel(host.isTunnel());
		return hostNode;
	}

	@NonNull
	private static List<ValidatorMessage> buildValidatorMessages(@NonNull final List<com.solsavo.validator.ValidatorMessage> warnings) {
		final List<ValidatorMessage> list = new ArrayList<>();
		for (final com.solsavo.validator.ValidatorMessage warning : warnings) {
			final ValidatorMessage vm = new ValidatorMessage();
			vm.setCol(warning.getColumn());
			vm.setContext(warning.getSummary());
			vm.setExplanation(warning.getSource());
			vm.setLine(warning.getLine());
			vm.setMessage(warning.getMessage());
			vm.setMessageId(warning.getCode());
			vm.setSource(warning.getSnippet());
			switch (warning.getType()) {
			case ERROR:
				vm.setType(com.xk72.charles.validator.ValidatorMessage.Type.ERROR);
				break;
			case WARNING:
				vm.setType(com.xk72.charles.validator.ValidatorMessage.Type.WARNING);
				break;
			default:
				break;
			}
			list.add(vm);
		}
		return list;
	}
}
