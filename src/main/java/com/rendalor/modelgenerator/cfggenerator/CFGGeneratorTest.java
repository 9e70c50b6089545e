/*
 * These tests build control flow graphs from compiled Java classes through CFGGenerator, which
 * takes a "class#method(descriptor)" key and a colon-separated class path. Its getCfgMap result is
 * looked up by the same key format, and the tests check its size and block counts. Some tests also
 * run the analysed method directly to check its return value.
 */
package com.rendalor.modelgenerator.cfggenerator;

import com.jopdesign.libgraph.cfg.ControlFlowGraph;
import com.jopdesign.libgraph.cfg.GraphException;
import com.jopdesign.libgraph.struct.TypeException;
import com.rendalor.cfggenerators.jophelper.CFGGenerator;

import org.junit.Assert;
import org.junit.Test;
import org.welrozo.Incrementer;
import org.welrozo.MethodCall;

public class CFGGeneratorTest {
	/**
	 * With only "." on the class path, the class is expected not to be found, so a TypeException
	 * must come from building the generator or reading its map.
	 */
	@Test(expected=TypeException.class)
	public void testClasspath() throws GraphException, TypeException  {
		CFGGenerator cfgGenerator = new CFGGenerator("org.outsideclasspath.SomeFile#work()I",".");
		cfgGenerator.getCfgMap();
	}
	
	@Test
	public void testClasspathCorrect() throws GraphException, TypeException  {
		// The class path is split on ":", so only the third entry needs to hold the class; the
		// first two entries may point nowhere.
		CFGGenerator cfgGenerator = new CFGGenerator("org.outsideclasspath.SomeFile#work()I",
				"/tmp/something/:" +
				".:" +
				"./resources/outsideclasspath/");
		cfgGenerator.getCfgMap();
	}
	
	@Test
	public void testSingleGraphCFGGenerator() throws GraphException, TypeException {
		CFGGenerator cfgGenerator = new CFGGenerator("org.welrozo.MethodCall#testSingleMethod(II)I",".");
		
		// A method that makes no calls is expected to produce a map with a single graph, keyed by
		// the requested method.
		Assert.assertEquals(cfgGenerator.getCfgMap().size(), 1);
		
		ControlFlowGraph cfg = cfgGenerator.getCfgMap().get("org.welrozo.MethodCall#testSingleMethod(II)I");
		Assert.assertNotNull(cfg);
		
		// The expected three blocks depend on the compiled bytecode of testSingleMethod, so
		// changing that method changes this number.
		Assert.assertEquals(cfg.getBlockCount(), 3);
		Assert.assertEquals(cfg.getSignature().toString(),"testSingleMethod(II)I");
		
	}
	
	@Test
	public void testNestedMethodCFGGenerator() throws GraphException, TypeException {
		CFGGenerator cfgGenerator = new CFGGenerator("org.welrozo.MethodCall#testNestedMethod()I",".");
		System.out.println("HashMap Size: " + cfgGenerator.getCfgMap().size());

		ControlFlowGraph cfg = cfgGenerator.getCfgMap().get("org.welrozo.MethodCall#testNestedMethod()I");
		Assert.assertEquals(cfg.getBlockCount(), 1);
		// This calls the analysed method itself rather than its graph, so it checks that the
		// bytecode being analysed returns 3.
		Assert.assertEquals(3, new MethodCall().testNestedMethod());
		
	}

	@Test
	public void testIncrementerCFGGenerator() throws GraphException, TypeException {
		CFGGenerator cfgGenerator = new CFGGenerator("org.welrozo.Incrementer#increment(I)I",".");
		
		System.out.println("increment()");
		ControlFlowGraph incrementCfg = cfgGenerator.getCfgMap().get("org.welrozo.Incrementer#increment(I)I");
		
		System.out.println("addOne()");
		// The map is also looked up under the key of addOne, a method other than the requested
		// increment.
		ControlFlowGraph addOneCfg = cfgGenerator.getCfgMap().get("org.welrozo.Incrementer#addOne(I)I");
		Assert.assertEquals(4, new Incrementer().increment(3));
		
		
	}
}
