/*
 * Models one subsumption link from class A up to class B, together with the repair choices around
 * it. fromString interns links in a static table keyed by both full IRIs. Only a newly made link
 * asks the reasoner for its source set, built from A's superclasses, and its target set, built
 * from B's subclasses, and each set feeds one of two MyPsbXYsGView views.
 * relationsFromSourceTarget pairs every source with every target as further links, and
 * getIntendedRepairAction turns the classes selected in the two views into the chosen link.
 * Validated relations are kept in the ValidatedRelations singleton, to which this link passes
 * itself.
 */
package se.ixvotia.ida.repose.util;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

import org.protege.editor.owl.OWLEditorKit;
import org.semanticweb.owlapi.model.OWLAnnotation;
import org.semanticweb.owlapi.model.OWLAnnotationProperty;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLLiteral;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLSubClassOfAxiom;
import org.semanticweb.owlapi.reasoner.OWLReasoner;
import org.semanticweb.owlapi.search.EntitySearcher;
import org.semanticweb.owlapi.vocab.OWLRDFVocabulary;

import prefuse.Display;

/**
 * MyLink class represents subsumption relations between atomic concepts
 * 
 * 
 */
public class MyLink implements Serializable
{
    private static final Logger logger = Logger.getLogger(MyLink.class.getName());
    
	/**
	 * This is the subclass side of the link; getOWLSubClassOfAxiom builds A SubClassOf B.
	 */
	private OWLClass A;
	private OWLClass B;
	/**
	 * Starts at 2 in the constructor and is changed only through setValidatedCorrect.
	 */
	private int isValidatedCorrect;//This variable is used the View of validation.
	
	private Set<OWLClass> sourceSet;
	private Set<OWLClass> targetSet;
	
        /**
         * The view for the source set is built with true and the view for the target set with
         * false; getPsbXYsGView and getPsbXYsDisplay choose between them with the same boolean.
         */
        protected MyPsbXYsGView psbXsGView;
        protected MyPsbXYsGView psbYsGView;
	private OWLOntology ontology;
	private boolean sourceTargetGenerated = false;
	private boolean isRepairingAction;
	
	/**
	 * Shared by all links and keyed by "IRI-of-A -> IRI-of-B". An entry is replaced when the same
	 * pair is requested for a different ontology or reasoner.
	 */
	private static Hashtable<String, MyLink> existingLinks = new Hashtable<String, MyLink>();
	private boolean isRepaired;
	private OWLReasoner reasoner;
	/**
	 * Set by setSourceAndTargetSet: false when both new sets match the old ones, true when they
	 * were replaced.
	 */
	boolean changed;
	private OWLEditorKit owlEditorKit;
	//constructor
	
	private MyLink(OWLEditorKit editKit, OWLClass A, OWLClass B, OWLOntology onto, OWLReasoner reas) {
		this.A = A;
		this.B = B;
		this.isValidatedCorrect = 2;
		this.sourceSet = new HashSet<OWLClass>();
		this.targetSet = new HashSet<OWLClass>();
		this.ontology = onto;
		this.reasoner = reas;
		this.owlEditorKit = editKit;
		isRepaired = true;
		isRepairingAction = true;
		// The views must exist before generateSourceTargetForLink runs, because replacing a set
		// calls clearScene on them; fromString calls it only after this constructor returns.
		this.psbXsGView = new MyPsbXYsGView(this, true, this.ontology, this.reasoner);
		this.psbYsGView = new MyPsbXYsGView(this, false, this.ontology, this.reasoner);
	}
	
	public boolean isRepairingAction() {
		return isRepairingAction;
	}

	public void setIsRepairingAction(boolean isRepairingAction) {
		this.isRepairingAction = isRepairingAction;
	}
	
	public boolean isRepaired() {
		return isRepaired;
	}
	
	public void setIsRepaired(boolean isRepaired) {
		this.isRepaired = isRepaired;
	}
	
	public String getClassShortName(OWLClass owlClass) {
		OWLAnnotationProperty label = ontology.getOWLOntologyManager().getOWLDataFactory().getOWLAnnotationProperty(OWLRDFVocabulary.RDFS_LABEL.getIRI());
		// With no '#', indexOf gives -1 and the substring below starts at 0, so the whole IRI
		// becomes the name.
		int beginInd = owlClass.toStringID().indexOf("#");
		String name = "";
		
		// A label takes precedence over the IRI. Its value is cast to OWLLiteral, so a label with
		// a non-literal value throws ClassCastException, and with several labels the first one the
		// iterator yields is used. Without a label, onto#Heart gives Heart.
		if(!EntitySearcher.getAnnotations(owlClass, ontology, label).isEmpty()){
			 name = ((OWLLiteral)EntitySearcher.getAnnotations(owlClass, ontology, label).iterator().next().getValue()).getLiteral();
		}
		else{
			name = owlClass.toStringID().substring(beginInd+1, owlClass.toStringID().length());
		}		
		return name;
	}
	
	public Set<String> getClassShortNames(OWLClass owlClass) {
		OWLAnnotationProperty label = ontology.getOWLOntologyManager().getOWLDataFactory().getOWLAnnotationProperty(OWLRDFVocabulary.RDFS_LABEL.getIRI());
		int beginInd = owlClass.toStringID().indexOf("#");
		Set<String> names = new HashSet<String>();
		
		// Gathers every label literal, and equal labels collapse into one entry of the set. With
		// no label, the set holds only the part of the IRI after the first '#'.
		if(!EntitySearcher.getAnnotations(owlClass, ontology, label).isEmpty()){
			Iterator<OWLAnnotation> iter = EntitySearcher.getAnnotations(owlClass, ontology, label).iterator();
			while (iter.hasNext()) {
				names.add(((OWLLiteral)iter.next().getValue()).getLiteral());
			}
			return names;			 
		}
		else{
			names.add(owlClass.toStringID().substring(beginInd+1, owlClass.toStringID().length()));
		}		
		return names;
	}

	/**
	 * Return a MyLink object with corresponding attributes.
	 * @param A
	 * @param B
	 * @return
	 */
	public static MyLink fromString(OWLEditorKit editorKit, OWLClass A, OWLClass B, OWLOntology onto, OWLReasoner reasoner) {
		// the full IRIs, as classes of other namespaces may share a local name
		String key = A.toStringID() + " -> " + B.toStringID();
		// a link made for another ontology or reasoner is made anew
		if(existingLinks.containsKey(key) && existingLinks.get(key).ontology == onto && existingLinks.get(key).reasoner == reasoner) {
			
			// A cached link is reused only when it was made with the identical ontology and
			// reasoner objects, compared with == rather than equals.
			return existingLinks.get(key);
		} else {
			MyLink newLink = new MyLink(editorKit, A, B, onto, reasoner);
			// The link is stored before its sets are generated, so the table keeps it even if the
			// reasoner calls below throw.
			existingLinks.put(key, newLink);
			newLink.generateSourceTargetForLink();
			return newLink;
		}
	}	
	
        public void markAddedLink(MyLink addedLink){
            // A link may sit in both views, and then both mark it.
            if(psbXsGView.getRelations().contains(addedLink))
                psbXsGView.markAddedLink(addedLink);
            if(psbYsGView.getRelations().contains(addedLink))
                psbYsGView.markAddedLink(addedLink);
        }
        
        public MyLink getIntendedRepairAction(){
        	// Needs isRepaired and a selected class in each view, and returns null otherwise. The
        	// result comes through fromString, so a cached link for that pair is returned with its
        	// repairing flag set to true.
        	if(isRepaired && psbXsGView.getSelection() != null && psbYsGView.getSelection() != null) {
	            MyLink repairingLink = MyLink.fromString(getOWLEditorKit(), psbXsGView.getSelection(),psbYsGView.getSelection(),this.ontology,this.reasoner);
        		repairingLink.setIsRepairingAction(true);
	
	            return repairingLink;
        	} else {
        		return null;
        	}
        }

	/**
	 * Used in View.
	 * @param value
	 */
	public void setValidatedCorrect(int value) {
		this.isValidatedCorrect = value;
	}
	
	/**
	 * Used in View
	 * @return
	 */
	public int isValidatedCorrect() {
		return isValidatedCorrect;
	}
	

	public void setSourceTargetGenerated(boolean generated) {
           this.sourceTargetGenerated = generated;
	}


	public boolean isSourceTargetGenerated() {
            return sourceTargetGenerated;
	}
	
        public MyPsbXYsGView getPsbXYsGView(boolean isSourceSet) {
           if (isSourceSet) {
              return psbXsGView;
           } else {
              return psbYsGView;
           }
        }
        
        public Set<OWLClass> getSourceSet() {
           return sourceSet;
        }

        public Set<OWLClass> getTargetSet() {
           return targetSet;
        }
	
	public Display getPsbXYsDisplay(boolean forX) {
	   if(forX) {
              return psbXsGView.getDisplay();
	   } else {
              return psbYsGView.getDisplay();
	   }
	}
	
  private void setSourceSet(Set<OWLClass> sourceSet) {
     this.sourceSet = sourceSet;
     psbXsGView.clearScene();
  }

  private void setTargetSet(Set<OWLClass> targetSet) {
     this.targetSet = targetSet;
     psbYsGView.clearScene();
  }
	
	
  public void setSourceAndTargetSet(Set<OWLClass> sourceSet, Set<OWLClass> targetSet){
     // When both sets match the current ones the views are left alone; only a change clears both
     // scenes.
     if(setOperator.checkEqual(this.sourceSet, sourceSet) && setOperator.checkEqual(this.targetSet, targetSet)){
        changed = false;
     }
     else{
        changed = true;
        setSourceSet(sourceSet);
        setTargetSet(targetSet);
     }
        
  }
  
  public boolean haveSourceAndTargetSetChanged(){
     return true;
  }

  /**
   * Delegates to the ValidatedRelations singleton and passes this link as the owner of the
   * relation.
   */
  public Set<MyLink> addValidatedRelation(MyLink rel) {
      return ValidatedRelations.getInstance().addValidatedRelation(this, rel);
  }
  
  public Set<MyLink> addValidatedRelations(Set<MyLink> linksToAdd) {
      return ValidatedRelations.getInstance().addValidatedRelations(this, linksToAdd);
  }
  
  public Set<MyLink> removeValidatedRelations(Set<MyLink> rels){
      System.out.println("To remove :" +rels);
      return ValidatedRelations.getInstance().removeValidatedRelations(this, rels);
  }
  
  public Set<MyLink> getValidatedRelations(){
      return ValidatedRelations.getInstance().getValidatedRelation(this);
  }

  
        public OWLClass getA() {
                return A;
        }

        public OWLClass getB() {
                return B;
        }
  
        public String getInfor(){
            return getClassShortName(A) + " -> " + getClassShortName(B);
        }

	@Override
	public String toString() {
		return getClassShortName(A) + " -> " + getClassShortName(B);
	}

	@Override
	public int hashCode() {
		int hash = 3;
		// Hashes the string forms of A and B and ignores the ontology. Starting from 3, a null A
		// gives 71 * 213 + hash(B) = 15123 + hash(B).
		hash = 71 * hash + (this.A != null ? this.A.toString().hashCode() : 0);
		hash = 71 * hash + (this.B != null ? this.B.toString().hashCode() : 0);
		return hash;
	}

	public OWLOntology getOntology() {
		return ontology;
	}

	public OWLReasoner getReasoner() {
		return reasoner;
	}

	public OWLSubClassOfAxiom getOWLSubClassOfAxiom() {
		// Only builds the axiom with the ontology's data factory; nothing is added to the
		// ontology.
		return ontology.getOWLOntologyManager().getOWLDataFactory().getOWLSubClassOfAxiom(A, B);
	}
	
  public boolean isMissingRelation(){
      // True once ValidatedRelations holds at least one relation for this link.
      return !ValidatedRelations.getInstance().getValidatedRelation(this).isEmpty();
  }
  
  /**
   * Crosses every source with every target and skips pairs of the same class; sources {A, X} and
   * targets {B, Y} give A -> B, A -> Y, X -> B and X -> Y. Each pair goes through fromString, so a
   * new pair also builds its own views and queries the reasoner.
   */
  public Set<MyLink> relationsFromSourceTarget(){
      Set<MyLink> results = new HashSet<MyLink>();
      for(OWLClass i : sourceSet){
          for(OWLClass j : targetSet){
        	  if(i.equals(j)) {
        		  continue;
        	  }
              MyLink link = MyLink.fromString(this.getOWLEditorKit(), i, j, ontology, reasoner);
              
              results.add(link);
          }
      }
      return results;
  }

  private void generateSourceTargetForLink() {
		// Does nothing when A or B is null, which leaves both sets empty as the constructor made
		// them.
		if(A != null && B != null) {
			//generate source target here:
			Set<OWLClass> superClassesA = reasoner.getSuperClasses(A, false).getFlattened();
			Set<OWLClass> superClassesB = reasoner.getSuperClasses(B, false).getFlattened();
			
			// The set returned by doMinus is changed in place below, so it must be modifiable. B
			// is dropped and then A is added, so the source set always contains A.
			Set<OWLClass> sourceSet = setOperator.doMinus(superClassesA,superClassesB);
			sourceSet.remove(B);
			sourceSet.add(A);
			System.out.println(sourceSet);

			Set<OWLClass> subClassesA = reasoner.getSubClasses(A, false).getFlattened();
			System.out.println(ontology.getAxiomCount());
			Set<OWLClass> subClassesB = reasoner.getSubClasses(B, false).getFlattened();
			
			// Mirrors the source step: built from B's subclasses against A's, then A is dropped
			// and B added, so the target set always contains B.
			Set<OWLClass> targetSet = setOperator.doMinus(subClassesB,subClassesA);
			targetSet.remove(A);
			targetSet.add(B);
			
			System.out.println(targetSet);

			// Replaces both sets and clears both views unless the new sets equal the current ones.
			setSourceAndTargetSet(sourceSet, targetSet);
		}
  }

public OWLEditorKit getOWLEditorKit() {
	return owlEditorKit;
}
	
	
}
