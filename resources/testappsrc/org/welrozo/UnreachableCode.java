/*
 * The coordinator loop never exits and is annotated -1, which the model tests treat as no bound,
 * so its model has no guards.
 */
package org.welrozo;

public class UnreachableCode {
    public int supervisor() {

        int project = masterstudents();

        return project;
    }

    public int masterstudents() {
        return 1;
    }

    public void coordinator() {
        boolean isCool = true;


        while (isCool) //@loopbound=-1
        {

        }
    }

}
