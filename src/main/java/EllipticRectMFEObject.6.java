public class EllipticRectMFEObject  {

   // Coefficient, forcing and boundary function descriptions

   private String coefType;
   /**
    * Coefficient expressions, read as a[i-1][j-1] by getCoeffValue.
    */
   private String[][] a;
   private String forcingType;
   private String f;
   private String boundaryEvaluationType;

   /**
    * L functions apply on the lowest grid plane (xgr[0] etc.) and R functions on the highest
    * (xgr[nx] etc.).
    */
   private String fluxBoundaryFunctionXL=null;
   private String fluxBoundaryFunctionXR=null;
   private String fluxBoundaryFunctionYL=null;
   private String fluxBoundaryFunctionYR=null;
   private String fluxBoundaryFunctionZL=null;
   private String fluxBoundaryFunctionZR=null;
   private String prsBoundaryFunctionXL=null;
   private String prsBoundaryFunctionXR=null;
   private String prsBoundaryFunctionYL=null;
   private String prsBoundaryFunctionYR=null;
   private String prsBoundaryFunctionZL=null;
   private String prsBoundaryFunctionZR=null;

   // Grid sizes and grid points

   private int nx, nxp1, ny, nyp1, nz, nzp1;
   /**
    * Each grid array is read at indices 0 and nx, ny or nz, so it must hold at least one more
    * point than cells.
    */
   private double[] xgr, ygr, zgr;

   private boolean problem=false;

   // Variables to provide looping limits

   private int nvelx, nvely, nvelz;

   private int nnp;

   // Element widths

   private double[] dx, dy, dz;

   // Arrays needed to reconstruct the velocity

   private double[] adx,asx;
   private double[] ady,asy;
   private double[] adz,asz;
   private double[] rhsvx,rhsvy,rhsvz;
   private double[] rhsh;
   private double[] admssx, asmssx;

   // Boundary nodes indicator vectors

   private double[] ibitvx, ibitvy, ibitvz;

   // Pressure defined by an array of doubles

   private double[] h;

   /**
    * Copy of h taken at the start of computeSolution and used as its starting guess.
    */
   private double[] hold;

   // The velocity is defined by three arrays of doubles, namely:

   private double[] velx;

   private double[] vely;

   private double[] velz;

   /**
    * Sentinel returned by the value getters when a value is not available. A genuine value of
    * -1.e8 cannot be told apart from it.
    */
   private double garbage=-1.e8;

   private double inrprd(String function, TensorProduct3D basis1, 
      TensorProduct3D basis2, double elx1, double elx2, double ely1, 
      double ely2, double elz1, double elz2) {

   // Computes the inner product of "function" with the product of basis1
   // and basis2 over the element [elx1,elx2]x[ely1,ely2]x[elz1,elz2],
   // applying the Gauss-Legendre quadrature with 8 points.

   double[] roots = {0.2113248654052,0.7886751345948};
   // The roots are the two Gauss-Legendre points mapped to [0,1], (1∓1/√3)/2. Each has weight 1/2,
   // so a point in 3D weighs 0.125. Multiplying by the element volume maps the unit cube onto the
   // element. Example: elx1=1, width 0.5 gives x=1.1057 and x=1.3943.
   double elementWidthX=elx2-elx1;
   double elementWidthY=ely2-ely1;
   double elementWidthZ=elz2-elz1;
   double elementVolume=elementWidthX*elementWidthY*elementWidthZ;
   double inrprd1=0.;
   for(int i3=0;i3<2;++i3) {
      double z=elz1+elementWidthZ*roots[i3];
      for(int i2=0;i2<2;++i2) {
         double y=ely1+elementWidthY*roots[i2];
         for(int i1=0;i1<2;++i1) {
            double x=elx1+elementWidthX*roots[i1];
            inrprd1=inrprd1+0.125*getValueFromString(function,x,y,z)
               *basis1.evaluate(x,elx1,elx2,y,ely1,ely2,z,elz1,elz2)
               *basis2.evaluate(x,elx1,elx2,y,ely1,ely2,z,elz1,elz2)
               *elementVolume;
         }
      }
   }
   return inrprd1;
   }

   private double inrprd(double mcst, TensorProduct3D basis1, 
      TensorProduct3D basis2, double elx1, double elx2, double ely1,
      double ely2, double elz1, double elz2) {

   // Computes the inner product of the constant "mcst" with the product of
   // basis1 and basis2 over the element [elx1,elx2]x[ely1,ely2]x
   // [elz1,elz2], applying the Gauss-Legendre quadrature with 8 points.

   double[] roots = {0.2113248654052,0.7886751345948};
   // The constant and the 0.125 weight are folded together once, outside the eight-point loop.
   double  prd=0.125*mcst;
   double elementWidthX=elx2-elx1;
   double elementWidthY=ely2-ely1;
   double elementWidthZ=elz2-elz1;
   double elementVolume=elementWidthX*elementWidthY*elementWidthZ;
   double inrprd1=0.;
   for(int i3=0;i3<2;++i3) {
      double z=elz1+elementWidthZ*roots[i3];
      for(int i2=0;i2<2;++i2) {
         double y=ely1+elementWidthY*roots[i2];
         for(int i1=0;i1<2;++i1) {
            double x=elx1+elementWidthX*roots[i1];
            inrprd1=inrprd1+prd
               *basis1.evaluate(x,elx1,elx2,y,ely1,ely2,z,elz1,elz2)
               *basis2.evaluate(x,elx1,elx2,y,ely1,ely2,z,elz1,elz2)
               *elementVolume;
         }
      }
   }
   return inrprd1;
   }

   private double inrprddx(String function, TensorProduct3D basis1,
      TensorProduct3D basis2, double elx1, double elx2, double ely1, 
      double ely2, double elz1, double elz2) {

   // Computes the inner product of "function" with the product of the
   // x-derivatives of basis1 and basis2 over the element
   // [elx1,elx2]x[ely1,ely2]x[elz1,elz2], applying the Gauss-Legendre
   // quadrature with 8 points.

   double[] roots = {0.2113248654052,0.7886751345948};
   double elementWidthX=elx2-elx1;
   double elementWidthY=ely2-ely1;
   double elementWidthZ=elz2-elz1;
   double elementVolume=elementWidthX*elementWidthY*elementWidthZ;
   double inrprddx1=0.;
   for(int i3=0;i3<2;++i3) {
      double z=elz1+elementWidthZ*roots[i3];
      for(int i2=0;i2<2;++i2) {
         double y=ely1+elementWidthY*roots[i2];
         for(int i1=0;i1<2;++i1) {
            double x=elx1+elementWidthX*roots[i1];
            inrprddx1=inrprddx1+0.125*getValueFromString(function,x,y,z)
               *basis1.dbydx(x,elx1,elx2,y,ely1,ely2,z,elz1,elz2)
               *basis2.dbydx(x,elx1,elx2,y,ely1,ely2,z,elz1,elz2)
               *elementVolume;
         }
      }
   }
   return inrprddx1;
   }

   private double inrprddx(double mcst, TensorProduct3D basis1, 
      TensorProduct3D basis2, double elx1, double elx2, double ely1,
      double ely2, double elz1, double elz2) {

   // Computes the inner product of the constant "mcst" with the product of
   // the x-derivatives of basis1 and basis2 over the element
   // [elx1,elx2]x[ely1,ely2]x[elz1,elz2], applying the Gauss-Legendre
   // quadrature with 8 points.

   double[] roots = {0.2113248654052,0.7886751345948};
   double prd=0.125*mcst;
   double elementWidthX=elx2-elx1;
   double elementWidthY=ely2-ely1;
   double elementWidthZ=elz2-elz1;
   double elementVolume=elementWidthX*elementWidthY*elementWidthZ;
   double inrprddx1=0.;
   for(int i3=0;i3<2;++i3) {
      double z=elz1+elementWidthZ*roots[i3];
      for(int i2=0;i2<2;++i2) {
         double y=ely1+elementWidthY*roots[i2];
         for(int i1=0;i1<2;++i1) {
            double x=elx1+elementWidthX*roots[i1];
            inrprddx1=inrprddx1+prd
               *basis1.dbydx(x,elx1,elx2,y,ely1,ely2,z,elz1,elz2)
               *basis2.dbydx(x,elx1,elx2,y,ely1,ely2,z,elz1,elz2)
               *elementVolume;
         }
      }
   }
   return inrprddx1;
   }

   private double inrprddy(String function, TensorProduct3D basis1, 
      TensorProduct3D basis2, double elx1, double elx2, double ely1, 
      double ely2, double elz1, double elz2) {

   // Computes the inner product of "function" with the product of the
   // y-derivatives of basis1 and basis2 over the element
   // [elx1,elx2]x[ely1,ely2]x[elz1,elz2], applying the Gauss-Legendre
   // quadrature with 8 points.

   double[] roots = {0.2113248654052,0.7886751345948};
   double elementWidthX=elx2-elx1;
   double elementWidthY=ely2-ely1;
   double elementWidthZ=elz2-elz1;
   double elementVolume=elementWidthX*elementWidthY*elementWidthZ;
   double inrprddy1=0.;
   for(int i3=0;i3<2;++i3) {
      double z=elz1+elementWidthZ*roots[i3];
      for(int i2=0;i2<2;++i2) {
         double y=ely1+elementWidthY*roots[i2];
         for(int i1=0;i1<2;++i1) {
            double x=elx1+elementWidthX*roots[i1];
            inrprddy1=inrprddy1+0.125*getValueFromString(function,x,y,z)
               *basis1.dbydy(x,elx1,elx2,y,ely1,ely2,z,elz1,elz2)
               *basis2.dbydy(x,elx1,elx2,y,ely1,ely2,z,elz1,elz2)
               *elementVolume;
         }
      }
   }
   return inrprddy1;
   }

   private double inrprddy(double mcst, TensorProduct3D basis1, 
      TensorProduct3D basis2, double elx1, double elx2, double ely1,
      double ely2, double elz1, double elz2) {

   // Computes the inner product of the constant "mcst" with the product of
   // the y-derivatives of basis1 and basis2 over the element
   // [elx1,elx2]x[ely1,ely2]x[elz1,elz2], applying the Gauss-Legendre
   // quadrature with 8 points.

   double[] roots = {0.2113248654052,0.7886751345948};
   double prd=0.125*mcst;
   double elementWidthX=elx2-elx1;
   double elementWidthY=ely2-ely1;
   double elementWidthZ=elz2-elz1;
   double elementVolume=elementWidthX*elementWidthY*elementWidthZ;
   double inrprddy1=0.;
   for(int i3=0;i3<2;++i3) {
      double z=elz1+elementWidthZ*roots[i3];
      for(int i2=0;i2<2;++i2) {
         double y=ely1+elementWidthY*roots[i2];
         for(int i1=0;i1<2;++i1) {
            double x=elx1+elementWidthX*roots[i1];
            inrprddy1=inrprddy1+prd
               *basis1.dbydy(x,elx1,elx2,y,ely1,ely2,z,elz1,elz2)
               *basis2.dbydy(x,elx1,elx2,y,ely1,ely2,z,elz1,elz2)
               *elementVolume;
         }
      }
   }
   return inrprddy1;
   }

   private double inrprddz(String function, TensorProduct3D basis1,
      TensorProduct3D basis2, double elx1, double elx2, double ely1,
      double ely2, double elz1, double elz2) {
   
   // Computes the inner product of "function" with the product of the
   // z-derivatives of basis1 and basis2 over the element
   // [elx1,elx2]x[ely1,ely2]x[elz1,elz2], applying the Gauss-Legendre
   // quadrature with 8 points.

   double[] roots = {0.2113248654052,0.7886751345948};
   double elementWidthX=elx2-elx1;
   double elementWidthY=ely2-ely1;
   double elementWidthZ=elz2-elz1;
   double elementVolume=elementWidthX*elementWidthY*elementWidthZ;
   double inrprddz1=0.;
   for(int i3=0;i3<2;++i3) {
      double z=elz1+elementWidthZ*roots[i3];
      for(int i2=0;i2<2;++i2) {
         double y=ely1+elementWidthY*roots[i2];
         for(int i1=0;i1<2;++i1) {
            double x=elx1+elementWidthX*roots[i1];
            inrprddz1=inrprddz1+0.125*getValueFromString(function,x,y,z)
               *basis1.dbydz(x,elx1,elx2,y,ely1,ely2,z,elz1,elz2)
               *basis2.dbydz(x,elx1,elx2,y,ely1,ely2,z,elz1,elz2)
               *elementVolume;
         }
      }
   }
   return inrprddz1;
   }

   private double inrprddz(double mcst, TensorProduct3D basis1,
      TensorProduct3D basis2, double elx1, double elx2, double ely1,
      double ely2, double elz1, double elz2) {

   // Computes the inner product of the constant "mcst" with the product of
   // the z-derivatives of basis1 and basis2 over the element
   // [elx1,elx2]x[ely1,ely2]x[elz1,elz2], applying the Gauss-Legendre
   // quadrature with 8 points.

   double[] roots = {0.2113248654052,0.7886751345948};
   double prd=0.125*mcst;
   double elementWidthX=elx2-elx1;
   double elementWidthY=ely2-ely1;
   double elementWidthZ=elz2-elz1;
   double elementVolume=elementWidthX*elementWidthY*elementWidthZ;
   double inrprddz1=0.;
   for(int i3=0;i3<2;++i3) {
      double z=elz1+elementWidthZ*roots[i3];
      for(int i2=0;i2<2;++i2) {
         double y=ely1+elementWidthY*roots[i2];
         for(int i1=0;i1<2;++i1) {
            double x=elx1+elementWidthX*roots[i1];
            inrprddz1=inrprddz1+prd
               *basis1.dbydz(x,elx1,elx2,y,ely1,ely2,z,elz1,elz2)
               *basis2.dbydz(x,elx1,elx2,y,ely1,ely2,z,elz1,elz2)
               *elementVolume;
         }
      }
   }
   return inrprddz1;
   }

   public double getCoeffValue(int i, int j, double x, double y, double z) {

   // Returns the value of the (i,j) coefficient function at the point (x,y,z)
   // The indices i and j start at 1.

   if(!coefType.equals("SYMBOLIC")) {
      // Any coefType other than "SYMBOLIC" yields the sentinel garbage rather than a coefficient
      // value. The indices are 1-based, so i=0 or j=0 is out of range.
      return garbage;
   }
       
   return getValueFromString(a[i-1][j-1],x,y,z);
   }

   public double getForcingValue(double x, double y, double z) {
   
   // Returns the value of the forcing function at the point (x,y,z)
    
   if(!forcingType.equals("SYMBOLIC")) { 
      return garbage;
   }
        
   return getValueFromString(f,x,y,z);
   }

   public double getFluxBoundaryXValue(double x, double y, double z) {

   // Returns the value of the flux boundary x-function at the point (x,y,z).
   // If the point does not lie on the xgr[0] or xgr[nx] planes
   // the function returns "garbage"

   if(!boundaryEvaluationType.equals("SYMBOLIC")) {     
      return garbage;
   }
      
   // The boundary planes are matched by exact double equality. A coordinate obtained by arithmetic
   // that misses xgr[0] or xgr[nx] by rounding falls through to garbage. If both planes coincide,
   // the left function wins.
   if(x==xgr[0]) {
      return getValueFromString(fluxBoundaryFunctionXL,x,y,z);
   } else if(x==xgr[nx]) {
       return getValueFromString(fluxBoundaryFunctionXR,x,y,z);
   }
   return garbage;  
   }

   public double getFluxBoundaryYValue(double x, double y, double z) {

   // Returns the value of the flux boundary y-function at the point (x,y,z).
   // If the point does not lie on the ygr[0] or ygr[ny] planes
   // the function returns "garbage"

   if(!boundaryEvaluationType.equals("SYMBOLIC")) {     
      return garbage;
   }
 
   if(y==ygr[0]) {
      return getValueFromString(fluxBoundaryFunctionYL,x,y,z);
   } else if(y==ygr[ny]) {
      return getValueFromString(fluxBoundaryFunctionYR,x,y,z);
   }
   return garbage;  
   }

   public double getFluxBoundaryZValue(double x, double y, double z) {

   // Returns the value of the flux boundary z-function at the point (x,y,z).
   // If the point does not lie on the zgr[0] or zgr[nz] planes
   // the function returns "garbage"

   if(!boundaryEvaluationType.equals("SYMBOLIC")) {    
      return garbage;
   }
  
   if(z==zgr[0]) {
      return getValueFromString(fluxBoundaryFunctionZL,x,y,z);
   } else if(z==zgr[nz]) {
      return getValueFromString(fluxBoundaryFunctionZR,x,y,z);
   }
   return garbage;  
   }

   public double getPrsBoundaryXValue(double x, double y, double z) {

   // Returns the value of the pressure boundary x-function at the point
   // (x,y,z). If the point does not lie on the xgr[0] or xgr[nx] planes
   // the function returns "garbage".

   if(!boundaryEvaluationType.equals("SYMBOLIC")) {   
      return garbage;
   }

   if(x==xgr[0]) {
      return getValueFromString(prsBoundaryFunctionXL,x,y,z);
   } else if(x==xgr[nx]) {
      return getValueFromString(prsBoundaryFunctionXR,x,y,z);
   }
   return garbage;  
   }

   public double getPrsBoundaryYValue(double x, double y, double z) {
   
   // Returns the value of the pressure boundary y-function at the point
   // (x,y,z). If the point does not lie on the ygr[0] or ygr[ny] planes
   // the function returns "garbage".

   if(!boundaryEvaluationType.equals("SYMBOLIC")) {   
      return garbage;
   }
   
   if(y==ygr[0]) {
      return getValueFromString(prsBoundaryFunctionYL,x,y,z);
   } else if(y==ygr[ny]) {
      return getValueFromString(prsBoundaryFunctionYR,x,y,z);
   }
   return garbage;  
   }

   public double getPrsBoundaryZValue(double x, double y, double z) {

   // Returns the value of the pressure boundary z-function at the point
   // (x,y,z). If the point does not lie on the zgr[0] or zgr[nz] planes
   // the function returns "garbage".

   if(!boundaryEvaluationType.equals("SYMBOLIC")) {  
      return garbage;
   }

   if(z==zgr[0]) {
      return getValueFromString(prsBoundaryFunctionZL,x,y,z);
   } else if(z==zgr[nz]) {
      return getValueFromString(prsBoundaryFunctionZR,x,y,z);
   }
   return garbage;  
   }
   
   private void computeSolution(double[] afla) {

   // Applies the conjugate gradient algorithm to solve the static 
   // condensation system. The scaling vector "afla" scales the residual.
   
   if(problem) {
      return;
   }
   
   // hold keeps the pressure on entry, and v1 starts from it, so an earlier solution serves as the
   // initial guess.
   for(int j=0;j<nnp;++j) {
      hold[j]=h[j];
   }

   // These are the control parameters for the CG routine:

   double tm=1.e-6;   // Convergence tolerance
   double rp=1.e-10;
   double epsp=1.e-10;
   double atta=1.0e-4;
   double resta=1.e-2;

   // The iteration cap is five times the total count of pressure and velocity unknowns. Example: 8
   // pressures and 36 velocity unknowns give 220 iterations.
   int maxit=5*(nnp+nvelx+nvely+nvelz);
   double err=tm+1.;
   // With tm=1.e-6 this is 0.1. An iterate is only kept as vbest once its relative change drops
   // below this.
   double errm=1.e5*tm;
   int flic=0;
   int jmax=0;
   double[] z1= new double[nnp];
   double[] z2= new double[nnp];
   double[] p1= new double[nnp];
   double[] v1= new double[nnp];
   for(int j=0;j<nnp;++j) {
      v1[j]=hold[j];
   }
   double[] vnew= new double[nnp];
   double[] vbest= new double[nnp];
   double cst=0.;
   for(int j=0;j<nnp;++j) {
      z1[j]=0.;
      z2[j]=0.;
      cst=cst+v1[j]*v1[j];
   }
   // cst is the norm of the starting pressure. When that is near zero, 1 is used instead, so that
   // err on the next lines is never divided by almost nothing.
   cst=Math.sqrt(cst);
   if(cst<epsp) {
      cst=1.;
   }
   double[] v2=femmm(v1);
   double predt=0.;
   for(int j=0;j<nnp;++j) {
      // afla multiplies the residual before it becomes the first search direction. It therefore
      // also enters predt and every later step length.
      v2[j]=afla[j]*(rhsh[j]-v2[j]); // diagonal preconditioning
      p1[j]=v2[j];
      predt=predt+v2[j]*v2[j];
      vnew[j]=v1[j];
   }
   // A zero scaled residual means the starting guess already solves the system. h is left as it
   // was on entry.
   if(predt==0.) {
      return;
   }

// **************** Start of "while" statement *************
   
   int iterations=0;
   while((err>tm)&&(iterations<maxit)) {
      double predt0=predt;
      iterations=iterations+1;
      double[] v3=femmm(p1);
      double predal=0.;
      for(int j=0;j<nnp;++j) {
         predal=predal+p1[j]*v3[j];
      }
      // If the search direction gives a zero p1·A·p1, predt0 itself is used as the step length so
      // the division is avoided.
      if(predal==0.) {
         predal=predt0;
      } else {
         predal=predt0/predal;
      }
      for(int j=0;j<nnp;++j) {
         vnew[j]=v1[j]+predal*p1[j];
         v2[j]=v2[j]-predal*v3[j];
      }
      predt=0.;
      double err1=0.;
      for(int j=0;j<nnp;++j) {
         predt=predt+v2[j]*v2[j];
         double temp=vnew[j]-v1[j];
         err1=err1+temp*temp;
      }
      // err measures the relative size of the last step, not the residual. It is scaled by the
      // norm of the starting guess. Example: a step of norm 2.e-6 with cst=4 gives err=5.e-7,
      // below tm.
      err=Math.sqrt(err1)/cst;
      if(err<atta) {
         flic=1;
      }
      if((flic!=0)&&(err>resta)) {
         int restart=1;
      }

      // Keep the iterate with the smallest relative change

      if(err<errm) {
        errm=err;
        for(int j=0;j<nnp;++j) {
           vbest[j]=vnew[j];
        }
      }
      // Ratio of new to old squared scaled residuals. It sets how much of the previous search
      // direction carries into the next one.
      double alf=predt/predt0;
      for(int j=0;j<nnp;++j) {
         p1[j]=v2[j]+alf*p1[j];
         v1[j]=vnew[j];
      }
      double tp=0.;
      for(int j=0;j<nnp;++j) {
         tp=tp+p1[j]*p1[j];
      }
      if(Math.sqrt(tp)<1.e-11) {
         int stalled=1;
      }
   }

// *****************  End of "while" statement ****************
   
   if(iterations>=maxit) {
      // These only report. h is still overwritten with the best iterate below.
      outputMessage("maximum number of iterations exceeded in cg routine"); 
   }
   if(err>=tm) {
      outputMessage("error tolerance is not attained in cg routine");
   }
   // h receives the iterate with the smallest relative change, which need not be the last one. If
   // no iteration brings err below errm's start value of 0.1, vbest is still all zeros and h
   // becomes zero.
   for(int j=0;j<nnp;++j) {
      h[j]=vbest[j];
   }
   }

   public boolean testSolution() {
   
   // This function tests whether the pressure array h is set.
  
   if(h==null) {
      return false;
   }
   return true;
   }

   /**
    * h must hold the solved pressures. The gradient terms are built from it before the velocity
    * solves.
    */
   private void computeVelocity() {

   // The pressures need to be computed before calling this function.

   // This function computes the discrete velocity on the grid.
   
   double[] wevcx=nmltx(h);
   double[] wevcy=nmlty(h);
   double[] wevcz=nmltz(h);
   // The size arguments rotate because each velocity array is ordered differently. x-velocity runs
   // x fastest, then y, then z; y-velocity runs y, then z, then x; z-velocity runs z, then x, then
   // y. This matches the index arithmetic in nmltx, nmlty and nmltz.
   wevcx=lusol(adx,asx,nx,ny,nz,wevcx);
   wevcy=lusol(ady,asy,ny,nz,nx,wevcy);
   wevcz=lusol(adz,asz,nz,nx,ny,wevcz);
   for(int j=0;j<nvelx;++j) {
      wevcx[j]=wevcx[j]+rhsvx[j];
   }
   for(int j=0;j<nvely;++j) {
      wevcy[j]=wevcy[j]+rhsvy[j];
   }
   for(int j=0;j<nvelz;++j) {
      wevcz[j]=wevcz[j]+rhsvz[j];
   }
   // ndmmodx adds its correction into wevcx in place and returns that same array, so velx and
   // wevcx are one array. ndmmody and ndmmodz therefore receive the corrected x-velocity, and
   // reordering these three calls changes what they see.
   velx=ndmmodx(wevcx,wevcy,wevcz);
   vely=ndmmody(wevcx,wevcy,wevcz);
   velz=ndmmodz(wevcx,wevcy,wevcz);

   // Set the boundary velocity values

   setBoundaryValues();
   }
   
   private double[] nmltx(double[] wevc) {
   
   // This function computes the pressure differences in the x-direction
   // scaled by the face areas. Values on the boundary faces stay zero.
 
   double[] g = new double[nvelx];
   // x-velocity entries have nxp1 faces per row, while pressures have nx cells per row. The two
   // base offsets advance separately for that reason.
   int ibx=nxp1*ny;
   int ibxh=nx*ny;
   
   for(int k=0;k<nz;++k){
      int ikb=k*ibx;
      int ikbh=k*ibxh;                    
      for(int l=0;l<ny;++l){
         int ilb=ikb+l*nxp1;
         int ilbh=ikbh+l*nx;
         double eln1=dy[l]*dz[k];
         for(int i=1;i<nx;++i){
            // Face i in a row lies between pressure cells i-1 and i. The difference is scaled by
            // that face's area dy*dz. Example: pressures 3 and 1 with dy=0.5 and dz=0.2 give 0.2.
            // Faces i=0 and i=nx are never written and keep Java's default 0.
            g[i+ilb]=(wevc[i-1+ilbh]-wevc[i+ilbh])*eln1;
         }
      }   
   }   
   return g;
   }

   private double[] nmlty(double[] wevc) { 
   
   // This function computes the pressure differences in the y-direction
   // scaled by the face areas. Values on the boundary faces stay zero.

   double[] g=new double[nvely];
   int icb=nyp1*nz;
   int ibxh=nx*ny;
   for(int i=0;i<nx;++i){
      int jcb=i*icb;
      for(int k=0;k<nz;++k){
         int idb=jcb+k*nyp1;
         int idbh=i+k*ibxh;
         double temp2=dx[i]*dz[k];
         for(int j=1;j<ny;++j){
            // wevc[idbh-nx+j*nx] is the pressure in cell (i,j-1,k). The face lies between it and
            // cell (i,j,k).
            g[j+idb]=(wevc[idbh-nx+j*nx]-wevc[idbh+j*nx])*temp2;
         }
      }   
   }   
   return g;
   }

   private double[] nmltz(double[] wevc) { 
   
   // This function computes the pressure differences in the z-direction
   // scaled by the face areas. Values on the boundary faces stay zero.

   double[] g= new double[nvelz];
   int id=nzp1*nx;
   int nxy=nx*ny;
   for(int j=0;j<ny;++j){
      int jb1=j*id;
      int idbh=j*nx;
      for(int i=0;i<nx;++i){
         int ie=jb1+i*nzp1;
         int ibxh=i+idbh;
         double el=dy[j]*dx[i];
         for(int k=1;k<nz;++k){
            // wevc[ibxh-nxy+k*nxy] is the pressure in cell (i,j,k-1), one layer below cell
            // (i,j,k).
            g[k+ie]=(wevc[ibxh-nxy+k*nxy]-wevc[ibxh+k*nxy])*el;
         }
      }
   }
   return g;
   }

   private double[] nmltxf(double[] wevc) {
   
   // Same as nmltx, filtered by the boundary indicator ibitvx.

   double[] g=new double[nvelx];
   int ikb=nxp1*ny;
   int ikbh=nx*ny;
   for(int iz=0;iz<nz;++iz){
      int il1b=iz*ikb;
      int il1bh=iz*ikbh;
      for(int l=0;l<ny;++l){
         int ilb=l*nxp1+il1b;
         int ibxh=l*nx+il1bh;
         double el=dy[l]*dz[iz];
         for(int i=1;i<nx;++i){
            int ie=i+ilb;
            int ibxhhh=i+ibxh;
            // ibitvx multiplies each face value, so an entry of 0 forces that face to 0. Only
            // interior faces i=1..nx-1 are visited.
            g[ie]=ibitvx[ie]*(wevc[ibxhhh-1]-wevc[ibxhhh])
               *el;
         }
      }
   }   
   return g;
   }

   private double[] nmltyf(double[] wevc){ 
   
   // Same as nmlty, filtered by the boundary indicator ibitvy.

   double[] g=new double[nvely];
   int  im=nyp1*nz;
   int  imnxy=nx*ny;
   for(int ix=0;ix<nx;++ix){
      int ib=ix*im;
      for(int iz=0;iz<nz;++iz){
         int ijm=iz*nyp1+ib;
         int ibxh=ix+iz*imnxy;
         double el=dx[ix]*dz[iz];
         for(int j=1;j<ny;++j){
            int ij=j+ijm;
            int ibxhh=ibxh+j*nx;
            g[ij]=ibitvy[ij]*(wevc[ibxhh-nx]-wevc[ibxhh])
               *el;
         }
      }
   }
   return g;
   }

   private double[] nmltzf(double[] wevc) { 
   
   // Same as nmltz, filtered by the boundary indicator ibitvz.

   double[] g=new double[nvelz];
   int ikb=nzp1*nx;
   int ikbnxy=nx*ny;
   for(int l=0;l<ny;++l){
      int ib=l*ikb;
      int ibxh=l*nx;
      for(int i=0;i<nx;++i){
         int ik=i*nzp1+ib;
         int ibxhh=i+ibxh;
         double el=dy[l]*dx[i];
         for(int iz=1;iz<nz;++iz){
            int ikk=iz+ik;
            int ibxhhh=ibxhh+iz*ikbnxy;
            g[ikk]=ibitvz[ikk]*(wevc[ibxhhh-ikbnxy]-wevc[ibxhhh])
               *el;
         }
      }
   }   
   return g;
   }
   
   private double[] ndmmodx(double[] wevcx,double[] wevcy,double[] wevcz) {
   
   // This function adds to the x-velocity the correction computed from the
   // y- and z-velocities.

   double[] lvr=vnprjctx(wevcy,wevcz);
   // The correction comes from the y- and z-velocities, solved with the mass-type factors admssx
   // and asmssx in x ordering.
   double[] tvr=lusol(admssx,asmssx,nx,ny,nz,lvr);
   for(int j=0;j<nvelx;++j) {
      wevcx[j]=wevcx[j]+tvr[j];
   }
   return wevcx;
   }
}
