/*
 * Stand-in for JOP's libgraph (no registry serves it): a method's bytecode, read with Apache BCEL,
 * and the compilation of its control flow graph.
 */
package com.jopdesign.libgraph.struct.bcel;

import com.jopdesign.libgraph.cfg.ControlFlowGraph;
import com.jopdesign.libgraph.cfg.block.BasicBlock;
import com.jopdesign.libgraph.cfg.statements.common.InvokeStmt;
import com.jopdesign.libgraph.cfg.statements.stack.StackStatement;
import com.jopdesign.libgraph.struct.AppStruct;
import com.jopdesign.libgraph.struct.MethodCode;
import com.jopdesign.libgraph.struct.MethodInfo;
import com.jopdesign.libgraph.struct.type.MethodSignature;

import org.apache.bcel.classfile.Code;
import org.apache.bcel.classfile.CodeException;
import org.apache.bcel.classfile.LineNumberTable;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.ATHROW;
import org.apache.bcel.generic.BranchInstruction;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.IfInstruction;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.InvokeInstruction;
import org.apache.bcel.generic.ObjectType;
import org.apache.bcel.generic.RET;
import org.apache.bcel.generic.ReferenceType;
import org.apache.bcel.generic.ReturnInstruction;
import org.apache.bcel.generic.Select;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

public class BcelMethodCode extends MethodCode {

	private final MethodInfo methodInfo;
	private final Method method;
	private final AppStruct appStruct;

	/**
	 * @param appStruct resolves the methods the code invokes
	 */
	public BcelMethodCode(MethodInfo methodInfo, Method method, AppStruct appStruct) {
		this.methodInfo = methodInfo;
		this.method = method;
		this.appStruct = appStruct;
	}

	/**
	 * Splits the bytecode into basic blocks, numbered in bytecode order. A block starts at the
	 * first instruction, at every branch, switch and exception handler target and after every
	 * goto, if, switch, return and athrow; an invoke does not end a block. An if gets a next-block
	 * edge and a target edge, a goto a target edge, a switch one target edge per distinct target,
	 * a block running into the next leader a next-block edge. Exception handlers get no edges.
	 */
	@Override
	public void compileGraph() {
		Code code = method.getCode();
		InstructionHandle[] handles = new InstructionList(code.getCode()).getInstructionHandles();
		ConstantPoolGen constantPool = new ConstantPoolGen(method.getConstantPool());
		LineNumberTable lines = code.getLineNumberTable();

		Set<Integer> leaders = new TreeSet<Integer>();
		leaders.add(0);
		for (CodeException handler : code.getExceptionTable()) {
			leaders.add(handler.getHandlerPC());
		}
		for (InstructionHandle handle : handles) {
			Instruction instruction = handle.getInstruction();
			for (InstructionHandle target : getTargets(instruction)) {
				leaders.add(target.getPosition());
			}
			if (endsBlock(instruction) && handle.getNext() != null) {
				leaders.add(handle.getNext().getPosition());
			}
		}

		graph = new ControlFlowGraph(methodInfo);
		HashMap<Integer, BasicBlock> blockAt = new HashMap<Integer, BasicBlock>();
		for (int position : leaders) {
			BasicBlock block = new BasicBlock(graph.getBlockCount());
			blockAt.put(position, block);
			graph.addBlock(block);
		}

		BasicBlock block = null;
		for (InstructionHandle handle : handles) {
			if (blockAt.containsKey(handle.getPosition())) {
				block = blockAt.get(handle.getPosition());
			}
			Instruction instruction = handle.getInstruction();
			int line = lines == null ? 0 : lines.getSourceLine(handle.getPosition());
			if (instruction instanceof InvokeInstruction) {
				block.getStackCode().addStatement(new InvokeStmt(instruction.getOpcode(), line,
						resolve((InvokeInstruction) instruction, constantPool)));
			} else {
				block.getStackCode().addStatement(new StackStatement(instruction.getOpcode(), line));
			}

			InstructionHandle next = handle.getNext();
			if (next == null || blockAt.containsKey(next.getPosition())) {
				// last instruction of the block
				if (next != null && (instruction instanceof IfInstruction || !endsBlock(instruction))) {
					block.setNextBlock(blockAt.get(next.getPosition()));
				}
				for (InstructionHandle target : getTargets(instruction)) {
					block.addTarget(blockAt.get(target.getPosition()));
				}
			}
		}
	}

	private static boolean endsBlock(Instruction instruction) {
		return instruction instanceof BranchInstruction || instruction instanceof ReturnInstruction
				|| instruction instanceof ATHROW || instruction instanceof RET;
	}

	/**
	 * @return the distinct jump targets, a switch's cases first and its default last
	 */
	private static Set<InstructionHandle> getTargets(Instruction instruction) {
		Set<InstructionHandle> targets = new LinkedHashSet<InstructionHandle>();
		if (instruction instanceof Select) {
			for (InstructionHandle target : ((Select) instruction).getTargets()) {
				targets.add(target);
			}
		}
		if (instruction instanceof BranchInstruction) {
			targets.add(((BranchInstruction) instruction).getTarget());
		}
		return targets;
	}

	/**
	 * @return the invoked method, looked up from the class the call names; null when it is not on
	 *         the class path (JDK classes, array methods)
	 */
	private MethodInfo resolve(InvokeInstruction invoke, ConstantPoolGen constantPool) {
		ReferenceType type = invoke.getReferenceType(constantPool);
		if (!(type instanceof ObjectType)) {
			return null;
		}
		return appStruct.findMethodInfo(((ObjectType) type).getClassName(),
				MethodSignature.createFullName(invoke.getMethodName(constantPool), invoke.getSignature(constantPool)));
	}
}
