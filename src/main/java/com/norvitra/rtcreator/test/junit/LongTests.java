/*
 * Gathers the slow limit test into a suite named "Long Tests", which main runs through the JUnit
 * text runner.
 */
package com.norvitra.rtcreator.test.junit;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class LongTests
{
    public static void main(String[] args)
    {
        TestRunner.run(LongTests.suite());
    }
    
    public static Test suite()
    {
        TestSuite suite = new TestSuite("Long Tests");
        
        suite.addTest(new TestSuite(InterpolationSearchTest.class));
        
        return suite;
    }
    
}
